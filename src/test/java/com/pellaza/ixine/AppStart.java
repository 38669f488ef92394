/*
 * Drives the app as a user would and prints what each screen holds. start launches the launcher's
 * screen, lists each laid-out thumbnail and saves a picture of the screen. It then taps the second
 * thumbnail, builds the screen that the tap asked for and does the same there. launch lets
 * pictures finish decoding before anything is read, describe reports a view's bitmap, and save
 * copies the window's pixels into a PNG.
 */
package com.pellaza.ixine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its Android host here, as the launcher does; prints what the photo
 * index shows and what a tap on the second thumbnail opens, and saves each screen under target/.
 * Not a test: run it with mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
    @Test
    public void start() throws Exception
    {
        Activity index = launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pellaza.ixine"));
        RecyclerView grid = index.findViewById(R.id.recycler);
        // getChildCount counts only the views the grid has laid out, not every photo.
        System.out.println("Screen: " + index.getTitle() + ", " + grid.getChildCount() + " thumbnails");
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  thumbnail " + (i + 1) + ": " + describe(grid.getChildAt(i).findViewById(R.id.thumbnail)));
        }
        System.out.println("  saved as " + save(index, "target/photo_index.png"));

        grid.getChildAt(1).performClick();
        // Robolectric records the started intent without starting anything, so the screen is built
        // from it here.
        Activity detail = launch(shadowOf(index).getNextStartedActivity());
        System.out.println("A tap on thumbnail 2 opens " + detail.getLocalClassName() + ": " + detail.getTitle()
                + ", index_position " + detail.getIntent().getIntExtra("index_position", -1) + ", "
                + describe(detail.findViewById(R.id.photo)));
        System.out.println("  saved as " + save(detail, "target/photo_detail.png"));
    }

    private static Activity launch(Intent intent) throws Exception
    {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        GalleryTest.loadImages();
        return activity;
    }

    private static String describe(ImageView view)
    {
        // A view whose picture is still decoding has no BitmapDrawable yet.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return "no picture";
        }
        Bitmap picture = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The mask drops the alpha byte, so a top-left pixel of 0xFF336699 prints as #336699.
        return String.format("picture %dx%d, colour #%06X, shown at %dx%d", picture.getWidth(), picture.getHeight(),
                picture.getPixel(0, 0) & 0xFFFFFF, view.getWidth(), view.getHeight());
    }

    private static String save(Activity activity, String path) throws IOException
    {
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The request reports back through the main-looper handler, so the looper is idled before
        // the bitmap is written out.
        PixelCopy.request(activity.getWindow(), shot, result -> { }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 has no effect; the path is relative to the
            // working directory.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }
}
