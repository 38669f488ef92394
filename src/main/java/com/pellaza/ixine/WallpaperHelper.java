package com.pellaza.ixine;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

public final class WallpaperHelper
{
    /** A device older than Eclair, which has no WallpaperManager. */
    public static boolean isLegacyDevice()
    {
        // Eclair is API level 5, so only levels 1 to 4 count as legacy.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    /** The platform's wallpaper cropper is the way left where there is no WallpaperManager. */
    public static boolean canOpenCropper()
    {
        return isLegacyDevice();
    }

    /** Opens the platform's wallpaper picker, where the exported photo can be cropped and set. */
    public static void openCropper(Activity activity)
    {
        // This throws ActivityNotFoundException if no app handles ACTION_SET_WALLPAPER.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
