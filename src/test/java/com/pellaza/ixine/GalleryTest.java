/*
 * Checks the gallery's behaviour through its screens in Robolectric. Each test starts with a fresh
 * Gallery161308, acts on the grid's children by tap or long press, and reads the results from
 * Robolectric's shadows: started intents, dialogs, toasts, MediaStore inserts, permission requests
 * and the wallpaper. Pictures are compared by their top-left pixel with the decoded asset, after
 * loadImages has let the image loader finish. Exports are compared byte for byte with the asset.
 */
package com.pellaza.ixine;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** What the gallery does, from Gallery161308 as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest
{
    /**
     * The asset folder the photos sit in; the detail screen and the share URI use the same folder.
     */
    private static final String FOLDER = "Gallery161308/gallery_809952_728754_161308/";

    private Gallery161308 gallery;
    private RecyclerView recycler;

    @Before
    public void openApp()
    {
        // setup runs the screen through resume and shows it, so the grid has laid out its children
        // before the test reads them.
        gallery = Robolectric.buildActivity(Gallery161308.class).setup().get();
        recycler = gallery.findViewById(R.id.recycler);
    }

    @Test
    public void openingShowsEveryThumbnailInASpacedSquareGrid() throws Exception
    {
        // Thumbnails decode on the loader's thread, so they are set only once loadImages has run.
        loadImages();
        assertEquals("Photo Gallery", gallery.getTitle().toString());
        // 320 px wide: a third is 106, which leaves a gap, so four columns of 80
        assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        assertEquals(4, recycler.getChildCount());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(80, thumbnail.getWidth());
            assertEquals(80, thumbnail.getHeight());
            // Child i shows photo_(i+1)_thumb.jpg, e.g. child 0 shows photo_1_thumb.jpg.
            assertEquals(pixel("photo_" + (i + 1) + "_thumb.jpg"), pixelOf(thumbnail));
        }
        // Neighbouring cells stand 4 px apart: the second child's left edge less the first child's
        // right edge.
        assertEquals(4, recycler.getChildAt(1).getLeft() - recycler.getChildAt(0).getRight());
        // The ad container is gone, so no banner space is taken.
        assertEquals(View.GONE, gallery.findViewById(R.id.contentAdLayout).getVisibility());
        assertArrayEquals(gallery.getResources().getStringArray(R.array.activity_000_classes),
                gallery.getActivityClasses());
    }

    @Test
    public void tappingAThumbnailOpensThatPhotosDetailScreen() throws Exception
    {
        recycler.getChildAt(1).performClick();
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery161308_Content.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("index_position", -1));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Robolectric only records the intent, so the detail screen is built from it by hand.
        Gallery161308_Content detail = Robolectric.buildActivity(Gallery161308_Content.class, intent).setup().get();
        loadImages();
        ImageView photo = detail.findViewById(R.id.photo);
        assertEquals("Photo Gallery", detail.getTitle().toString());
        // The detail screen shows the photo file itself, whose picture is 480 px wide.
        assertEquals(480, photo.getDrawable().getIntrinsicWidth());
        assertEquals(pixel("photo_2.jpg"), pixelOf(photo));
        // Matching photo_2 and not photo_1 shows that position 1 picked the second file name.
        assertNotEquals(pixel("photo_1.jpg"), pixelOf(photo));
    }

    @Test
    public void longPressOpensThePhotoMenu()
    {
        recycler.getChildAt(2).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Photo", shadowOf(menu).getTitle().toString());
        ListAdapter items = menu.getListView().getAdapter();
        assertEquals(2, items.getCount());
        MenuItem wallpaper = (MenuItem) items.getItem(0);
        MenuItem share = (MenuItem) items.getItem(1);
        assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
        assertEquals("Share", share.getTitle().toString());
        // The two items share item id 2 and differ by group: 1 for the wallpaper and 3 for
        // sharing.
        assertEquals(1, wallpaper.getGroupId());
        assertEquals(3, share.getGroupId());
        assertEquals(2, wallpaper.getItemId());
        assertEquals(2, share.getItemId());
    }

    @Test
    public void settingAWallpaperExportsThePhotoAndOffersItsMediaRow() throws Exception
    {
        // With the permission granted, no rationale dialog stands in the way of the export.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        choose(0, "Set as wallpaper");
        // The export's path is read from the DATA column of the MediaStore row the app inserted.
        File first = lastExport();
        assertEquals("wallpaper.jpg", first.getName());
        assertTrue(first.getPath().startsWith(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
        // The photo is copied unchanged, byte for byte.
        assertArrayEquals(asset("photo_1.jpg"), Files.readAllBytes(first.toPath()));
        // The started activity is a chooser; the ATTACH_DATA intent it offers sits in its
        // EXTRA_INTENT.
        Intent attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));

        choose(1, "Set as wallpaper");
        File second = lastExport();
        // A name already taken gets a number: wallpaper.jpg exists, so the second export is
        // wallpaper1.jpg in the same folder, and the first file is left as it was.
        assertEquals(new File(first.getParent(), "wallpaper1.jpg"), second);
        assertArrayEquals(asset("photo_2.jpg"), Files.readAllBytes(second.toPath()));
        assertArrayEquals(asset("photo_1.jpg"), Files.readAllBytes(first.toPath()));

        // Once the media scan has made the row, that row is offered and its cursor closed
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.MediaColumns._ID));
        row.setResults(new Object[][]{{7}});
        // Queries on the images table now return one row whose _ID is 7.
        shadowOf(gallery.getContentResolver()).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        // Earlier chooser intents are dropped, so the next one read belongs to this export.
        shadowOf(gallery).clearNextStartedActivities();
        choose(2, "Set as wallpaper");
        attach = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The offered URI is the table's URI followed by the row's _ID, here /7.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/7", attach.getData().toString());
        assertTrue(row.isClosed());
    }

    @Test
    public void withNoAppToSetItTheWallpaperIsSetDirectlyAndToastedOnce() throws Exception
    {
        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // With checkActivities on, starting an activity that nothing resolves throws
        // ActivityNotFoundException, so the app finds no app to hand the photo to and sets the
        // wallpaper itself.
        shadowOf(gallery.getApplication()).checkActivities(true);
        choose(3, "Set as wallpaper");
        // The system wallpaper's top-left pixel matches the fourth photo, the one at position 3.
        assertEquals(pixel("photo_4.jpg"),
                shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));

        // The broadcast is delivered when the main looper is idled, and the first change shows the
        // toast.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // A second change after the reset shows no toast, so the toast is not shown again.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void withoutThePermissionOnlyAGrantGoesOnToTheWallpaper() throws Exception
    {
        // With a rationale due, choosing the item opens a dialog rather than asking for the
        // permission.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        choose(1, "Set as wallpaper");
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(gallery.getString(R.string.file_save_permission_request), shadowOf(rationale).getMessage().toString());
        // Declining the rationale asks for nothing.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        choose(1, "Set as wallpaper");
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest asked = shadowOf(gallery).getLastRequestedPermission();
        // The app asks for write access alone, with request code 2.
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);

        // A denial exports nothing, and no MediaStore row is inserted.
        gallery.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(shadowOf(gallery.getContentResolver()).getInsertStatements().isEmpty());
        shadowOf(gallery.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the pending export goes on with the photo chosen before,
        // at position 1.
        gallery.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("photo_2.jpg"), Files.readAllBytes(lastExport().toPath()));

        // With no rationale to show, the permission is asked for at once
        shadowOf(gallery.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        choose(0, "Set as wallpaper");
        // A new request object shows that the permission was asked for again, straight from the
        // menu.
        assertNotSame(asked, shadowOf(gallery).getLastRequestedPermission());
    }

    @Test
    public void sharingOffersTheAssetThroughTheAppsProvider() throws Exception
    {
        choose(2, "Share");
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        // The chooser wraps the ACTION_SEND intent, whose EXTRA_STREAM holds the photo's URI.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI is the provider authority, then FOLDER and the file name; position 2 is
        // photo_3.jpg.
        assertEquals("content://com.pellaza.ixine.provider.FileAssetProvider/" + FOLDER + "photo_3.jpg", stream.toString());
        // Reading the URI goes through FileAssetProvider and must give the asset's bytes.
        try (InputStream input = gallery.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(asset("photo_3.jpg"), input.readAllBytes());
        }
    }

    /** Long-presses the thumbnail at the position and picks the menu's item of that title. */
    private void choose(int position, String title)
    {
        // Each item whose title matches is clicked; when no title matches, nothing is clicked.
        recycler.getChildAt(position).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItem(i)).getTitle().toString())) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        // Idling runs what the click posted to the main looper before the test reads the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void press(int button)
    {
        // Presses the button of the dialog opened last, then lets its handlers run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The file whose MediaStore row the app inserted last. */
    private File lastExport()
    {
        var inserts = shadowOf(gallery.getContentResolver()).getInsertStatements();
        // Inserts are listed in order, so the last one is the latest export; if the app inserted
        // nothing, get(-1) throws.
        return new File(inserts.get(inserts.size() - 1).getContentValues().getAsString(MediaStore.MediaColumns.DATA));
    }

    /** Lets the image loader decode off the main thread, then runs what it posts back and draws frames. */
    static void loadImages() throws InterruptedException
    {
        // The loop runs 100 rounds of 20 ms, about 2 s in all. Each real sleep lets the decoder
        // thread work, and each idleFor advances the main looper's clock 20 ms, running posted
        // results and drawing frames.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private byte[] asset(String name) throws IOException
    {
        try (InputStream input = gallery.getAssets().open(FOLDER + name)) {
            return input.readAllBytes();
        }
    }

    private int pixel(String name) throws IOException
    {
        byte[] photo = asset(name);
        // The reference colour is the asset's own top-left pixel, decoded here.
        return BitmapFactory.decodeByteArray(photo, 0, photo.length).getPixel(0, 0);
    }

    private static int pixelOf(ImageView view)
    {
        // A view with no BitmapDrawable fails this cast, which is why pictures are loaded first.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
    }
}
