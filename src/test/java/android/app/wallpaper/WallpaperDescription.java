package android.app.wallpaper;

/**
 * A stand-in for Android 16's WallpaperDescription, which Android 15's framework lacks: Robolectric's
 * WallpaperManager shadow names it in its methods and cannot load without it. The app never uses it.
 */
public final class WallpaperDescription
{
}
