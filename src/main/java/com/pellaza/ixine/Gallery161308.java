/*
 * Shows the gallery's photos from the app's assets as a grid of square thumbnails. Tapping one
 * opens a detail screen, and a long press offers to set it as wallpaper or share it. onCreate
 * sizes the thumbnails and builds IndexAdapter, whose view holders report taps to onItemClick and
 * build context menus whose item id is the adapter position. onContextItemSelected sends wallpaper
 * requests through a storage permission check, keeping pendingPosition and permissionRequestCode
 * for onRequestPermissionsResult, and then setWallpaper. setWallpaper either streams the asset
 * into WallpaperManager or exports it and opens a "set as" chooser; wallpaperPending links these
 * to WallpaperReceiver, which is registered in onCreate and unregistered in onDestroy.
 */
package com.pellaza.ixine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery161308 extends AndromoActivity implements PhotoClickListener
{
    /**
     * Starts at -1 to mean "not loaded yet"; onCreate fills it from ConfigHelper only while it
     * still holds -1.
     */
    int variant = -1;

    private int lastPosition = -1;

    /**
     * Controls both whether the share entry is added to a thumbnail's context menu and whether
     * getShareIntent builds an intent.
     */
    private static boolean canShare = true;

    /**
     * Worked out once when the class loads. It is static so the static nested view holder can read
     * it while building context menus.
     */
    private static boolean canSetWallpaper = !DeviceUtils.isRestricted();

    /**
     * One helper shared by every instance of the activity; only shouldShowInterstitial uses it
     * here.
     */
    private static AndromoActivity.AppHelper appHelper = new AndromoActivity.AppHelper();

    /**
     * Binds each entry of the photo index string array to one square thumbnail cell. Positions
     * from this adapter are later used as indexes into a different array,
     * R.array.Gallery161308_photo_files, in getPhotoPath, so the two arrays must list the same
     * photos in the same order.
     */
    public static final class IndexAdapter extends RecyclerView.Adapter
    {
        private ImageLoader imageLoader = null;
        /**
         * Resolved once in the constructor; later changes to this field have no effect on
         * photoFiles.
         */
        int photoArrayRes = R.array.Gallery161308_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] photoFiles;
        /**
         * Side length in pixels of every thumbnail, handed to each view holder so all cells are
         * square and equal.
         */
        private int itemWidth;
        private PhotoClickListener clickListener;



        /**
         * Holds one thumbnail cell. It forwards taps to the listener and fills the long-press menu
         * for its current adapter position.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
        {
            ImageView thumbnail = null;
            /**
             * May be null; onClick checks it before use.
             */
            private PhotoClickListener clickListener;

            public PhotoViewHolder(View itemView, int itemWidth, PhotoClickListener clickListener)
            {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // Add context menu only if the app supports the function
                if (canSetWallpaper || canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Width and height are both itemWidth, so each thumbnail is a square sized by
                    // onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemWidth,itemWidth));
                }
            }

            @Override
            public final void onClick(View v)
            {
                if (clickListener != null)
                {
                    // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item
                    // is being removed or not yet laid out; that value is passed on to onItemClick
                    // unchanged.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The position becomes the item id of each menu entry, so onContextItemSelected
                // reads it back with getItemId. A NO_POSITION of -1 falls into that method's -1
                // branch and goes to the superclass.
                int position = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    // Group id 1 marks the wallpaper action; onContextItemSelected switches on
                    // this group id.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    // Group id 3 marks the share action and matches case 3 in
                    // onContextItemSelected.
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }

        }

        /**
         * Instantiates a new adapter for the index.
         *
         * @param context        the context
         * @param itemWidth      the width of a thumbnail
         * @param clickListener  the listener notified when a photo is clicked
         */
        public IndexAdapter(Context context, int itemWidth, PhotoClickListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once, so getItemCount and onBindViewHolder work from this snapshot for the
            // adapter's lifetime.
            photoFiles = resources.getStringArray(photoArrayRes);
            this.itemWidth = itemWidth;
            this.clickListener = clickListener;
        }


        @Override
        public final int getItemCount()
        {
            // One cell per entry of the index array, so an empty array gives an empty grid.
            return photoFiles.length;
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            // Every holder comes from onCreateViewHolder, which only creates PhotoViewHolder, so
            // the cast matches.
            PhotoViewHolder photoViewHolder = (PhotoViewHolder)holder;
            // Cells whose layout has no thumbnail view are left unbound.
            if (photoViewHolder == null || photoViewHolder.thumbnail == null) {
                return;
            }
            // The same asset folder prefix as getPhotoPath, but this joins it to the index array's
            // file name for the thumbnail.
            String photo = "Gallery161308/gallery_809952_728754_161308/" + photoFiles[position];

            ImageRequest request = new ImageRequest(photoViewHolder.thumbnail, photo);
            // The tag records which photo this recycled view is waiting for. If load returns a
            // drawable at once, it is shown immediately and the tag is cleared. Otherwise the view
            // keeps the tag and the request that was given to the loader.
            photoViewHolder.thumbnail.setTag(photo);
            BitmapDrawable imgDrawable = imageLoader.load(photo, request);
            if (imgDrawable != null)
            {
                photoViewHolder.thumbnail.setImageDrawable(imgDrawable);
                photoViewHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because the RecyclerView attaches the returned view itself.
            View photoView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(photoView, itemWidth, clickListener);
        }
    }

    /**
     * This is to keep track if we're loading for the Wallpaper
     */
    private boolean wallpaperPending = false;

    /**
     * Broadcast receiver to let us know when the wallpaper have been set
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    IndexAdapter adapter;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Starts at 0 and is set in onCreate before the adapter is built, so the adapter never sees 0
     * when a recycler view exists.
     */
    private int itemWidth = 0; // photo thumbnail width
    private int spanCount = 0;
    /**
     * Fixed at 1, so onCreate always builds a GridLayoutManager with the spacing decoration.
     */
    private int layoutType = 1; // 0: list, 1: grid


    /**
     * Shows the success toast only while wallpaperPending is set by this activity, so wallpaper
     * changes made elsewhere stay silent. It then clears the flag, which gives one toast per
     * request.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Both setStream paths set the flag before writing the wallpaper, so the
            // WALLPAPER_CHANGED broadcast they cause finds it true.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
		        wallpaperPending = false;
            }
        }
    }

    @Override
    protected final boolean isAdEnabled()
    {
        return false;
    }
    
    @Override
    public final String[] getActivityClasses()
    {
 	    return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityTitle()
    {
	    return getString(R.string.Gallery161308_activity_title);
    }

    @Override
    protected final boolean shouldShowInterstitial()
    {
        // Delegates the interstitial decision to the shared helper with a fixed key.
        return appHelper.isAllowed(this, "none");
    }

    @Override
    protected final void initLayout()
    {
        // The recycler and contentAdLayout views that are looked up later come from this layout.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public final void loadAds()
    {
        super.loadAds();
        // The base class loads its ads first, then the banner is placed in this screen's ad
        // container.
        LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdHelper.showBanner(this, adContainer);
    }

    /**
     * Extracts a photo from the assets and stores it in the device's public
     * photos collection.
     *
     * @param position The position of the photo in the array
     * @param saveAsWallpaper Whether the photo to be extracted will be set as wallpaper
     * @return The Uri of the extracted photo
     */
    private Uri exportPhotoToGallery(final int position, final boolean saveAsWallpaper)
    {
        // An empty asset path or a failed copy leaves photoUri null. Callers that use the result must
        // handle null.
        String assetPath = getPhotoPath(position);
        // Stays null unless the destination path is worked out and the asset copy succeeds.
        Uri photoUri = null;
        if (assetPath != "")
        {
            Uri sourceFile = Uri.parse(assetPath);
            if (sourceFile != null)
            {
                // The file name of the asset, for example "sunset.png" from ".../sunset.png".
                String photoName = sourceFile.getLastPathSegment();
                String photoExt = photoName.substring(photoName.lastIndexOf("."));
                // For a wallpaper the base name is replaced and the extension kept, so
                // "sunset.png" is saved as "wallpaper.png", or "wallpaper1.png" when that name is
                // taken. Regular saves keep the original name.
                if (saveAsWallpaper) {
                    // Save photo as wallpaper
                    if (photoName == null || "".equals(photoName)) {
                        photoName = "wallpaper";
                        photoExt = ".jpg";
                    } else {
                        photoExt = photoName.substring(photoName.lastIndexOf("."));
                        photoName = "wallpaper";
                    }
                } else {
                    // Regular photo save
                    if (photoName == null || "".equals(photoName)) {
                        photoName = "image";
                        photoExt = ".jpg";
                    }
                }
                // Save photo as a file to the public Pictures folder
                File photoDir;
                // API 8 and above use the platform's public Pictures directory; older builds join
                // the same folder onto the external storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoDir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "6ix9ine Wallpaper");
                } else {
                    photoDir = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "6ix9ine Wallpaper");
                }
                // Creates the app's subfolder on the first export.
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }

                String destinationFilePath = photoDir.getAbsolutePath();
                if (destinationFilePath != null)
                {
                    destinationFilePath = uniqueFilePath(destinationFilePath, photoName, photoExt);    // Avoid overwriting existing files with the same name
                }
                File destinationFile = null;
                if (destinationFilePath != null)
                {
                    photoUri = Uri.parse(destinationFilePath);
                    if (photoUri != null)
                    {
                        destinationFile = new File(photoUri.getPath());
                    }
                }
                if (destinationFile != null)
                {
                    try {
                        // openFd only works for assets stored uncompressed in the package; for a
                        // compressed asset it throws an IOException, which goes to the catch
                        // below.
                        AssetFileDescriptor afd = getResources().getAssets().openFd(assetPath);
                        copyAssetToFile(afd, destinationFile);

                        // Send an intent to make the scanner scan the new file
                        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri);
                        sendBroadcast(scanFileIntent);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        // A failed copy leaves no usable file, so it is removed and no Uri is
                        // returned for it.
                        destinationFile.delete();
                        photoUri = null;
                    }
                }
            }
        }
        return photoUri;
    }

    /**
     * Gets a file name that is not already taken.
     *
     * @param dirPath The file's parent directory
     * @param filename The filename that we'd like to use
     * @param ext The file's extension
     * @return A unique path of the specified file.
     */
    private static String uniqueFilePath(final String dirPath, final String filename, final String ext)
    {
        // First tries the plain name. With "wallpaper" and ".jpg", if wallpaper.jpg exists it
        // tries wallpaper1.jpg, then wallpaper2.jpg, and so on, stopping at the first name that
        // does not exist.
        String name = filename + ext;
        File file = new File(dirPath, name);
        int i = 0;
        while (file.exists())
        {
            // Add a number to avoid filename collision
            name = filename + ++i + ext;
            file = new File(dirPath, name);
        }
        // Returned as a file-scheme Uri string, not a bare path; exportPhotoToGallery parses it
        // back with Uri.parse.
        return  "file://" + dirPath + File.separator + name;
    }

    /**
     * Copies the content of an asset file to a given location
     *
     * @param afd The source asset file descriptor
     * @param destinationFile The location where the file will be copied to.
     * @throws IOException if reading the asset or writing the file fails
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destinationFile) throws IOException
    {
        InputStream input = null;
        OutputStream output = null;

        try
        {
            // The asset is copied in 8192-byte chunks, so memory use stays flat whatever the
            // photo's size.
            byte[] buffer = new byte[8192];
            int len;
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destinationFile));

            // read returns -1 at end of stream. Writing only len bytes keeps the last, partly
            // filled chunk from adding stale buffer bytes.
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

        } catch (IOException ex)
        {
            ex.printStackTrace();
            // Rethrown so exportPhotoToGallery can delete the partial file and return null.
            throw ex;

        } finally
        {
            try
            {
                if (input != null)
                {
                    input.close();
                }
                if (output != null)
                {
                    // Closing the buffered output stream flushes its last buffered bytes, so the
                    // file is complete only after this close.
                    output.close();
                }
            } catch (IOException ex)
            {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    private String getPhotoPath(int position)
    {
        // Uses the full photo array, not the thumbnail index array. position must be within its
        // bounds, or the array access throws.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery161308_photo_files);
        String photoFile = photoFiles[position];
        // An empty entry yields "", which callers test for before opening any asset.
        if (!"".equals(photoFile)) {
            return"Gallery161308/gallery_809952_728754_161308/" + photoFile;
        } else {
            return "";
        }
    }

    private void setWallpaper(int position)
    {
	    // With wallpaper support off, nothing happens and no toast is shown.
	    if (canSetWallpaper) {
            // Streams the asset straight into WallpaperManager without exporting it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isLegacyDevice()) {
                // On older versions, pass the photo to the WallpaperManager as a stream
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the WALLPAPER_CHANGED broadcast that follows
                        // finds it true.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            // Closed in finally so the asset stream is released whether or not
                            // setStream succeeds.
                            inputStream.close();
                        }
                        return;

                    } catch (IOException ex) {
                        // Something went wrong while setting the wallpaper
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            } 
            else if (canSetWallpaper) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // Copy the photo from the assets to public storage
                    Uri destinationUri = exportPhotoToGallery(position, canSetWallpaper);
                    if (destinationUri == null) {
                        // A failed or skipped export ends here with no feedback to the user.
                        return;
                    }

                    // Look up the photo's content Uri in the MediaStore, inserting it if missing
                    File file = new File(destinationUri.getPath());
                    String path = file.getAbsolutePath();
                    // Looks up the image's row by its absolute file path in the DATA column.
                    Cursor c = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{path}, null);

                    Uri intentUri;
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));

                        // An existing row gives a content Uri by adding its id; for example, id 42
                        // yields the images collection Uri followed by /42.
                        intentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        // The file exists but the scanner has not indexed it yet, so a row is
                        // inserted with its path and the returned Uri is used.
                        ContentValues imageValues = new ContentValues();
                        imageValues.put(MediaStore.MediaColumns.DATA, path);

                        intentUri =
                                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        imageValues);
                    } else {
                        intentUri = null;
                    }
                    // Closed once the Uri is chosen, on every path where a cursor was returned.
                    if (c != null) {
                        c.close();
                    }

                    if (intentUri != null) {
                        // Create our intent to launch the Gallery's cropper
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(intentUri, "image/*");
                        intent.putExtra("mimeType", "image/*"); // if given Intent.ACTION_ATTACH_DATA,
                        // must also give the mimetype
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Added so the chooser can start in its own task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);

                        } catch (ActivityNotFoundException ex) {
                            // When no app can take ATTACH_DATA, the helper's cropper is tried
                            // first. Otherwise the asset is streamed into WallpaperManager, the
                            // same way as in the older-version branch above.
                            if (WallpaperHelper.canOpenCropper()) {
                                WallpaperHelper.openCropper(this);
                            } else {
                                // Fall back to setting the wallpaper directly
                                try {
                                    if (photoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream inputStream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(inputStream);
                                            } finally {
                                                inputStream.close();
                                            }
                                            return;

                                        } catch (IOException ex2) {
                                            // Something went wrong while setting the wallpaper
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            return;
                                        }
                                    }
                                } catch (NullPointerException ex3) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position)
    {
        try
        {
            // The detail activity is looked up by name; if the class cannot be loaded, the tap is
            // ignored.
            Class activityClass = Class.forName("com.pellaza.ixine.Gallery161308_Content");
            Intent imageLinkIntent = new Intent(this, activityClass);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a running detail activity in this task and clears the
            // activities above it.
            imageLinkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen reads the clicked position from "index_position"; -1 passes
            // through if the holder had no position.
            imageLinkIntent.putExtra("index_position", position);
            Navigator.navigate(this, imageLinkIntent);

        } catch (ClassNotFoundException ignore) {}
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id holds the adapter position set in onCreateContextMenu, not a menu constant.
        int position = item.getItemId();
        boolean handled = false;

        // -1 is treated as "no photo position", and the item goes to the superclass.
        if (position != -1) {
            // Handle context menu clicks

            switch (item.getGroupId()) {
                case 1: {
                    // Set wallpaper
                    if (canSetWallpaper) {
                        // Request code 2 matches case 2 in onRequestPermissionsResult. It is kept
                        // in a field because the dialog listener reads it later.
                        permissionRequestCode = 2;
                        pendingPosition = position;    // Save the position for later
                        // Saving the wallpaper needs the storage permission
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)
                        {
                            // True when the user has denied the permission before, so a reason is
                            // shown first. Only the OK button requests the permission; Cancel does
                            // nothing.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Show rationale on the dialog
                                String permissionRequest = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener permissionListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery161308.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                break;
                                        }
                                    }
                                };
                                new AlertDialog.Builder(this).setMessage(permissionRequest)
                                        .setPositiveButton(android.R.string.ok, permissionListener)
                                        .setNegativeButton(android.R.string.cancel, permissionListener).create().show();
                            } else
                            {
                                // No explanation required. We can simply request permission.
                                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                            }
                        } else
                        {
                            // The permission is already granted, so the wallpaper is set at once.
                            setWallpaper(position);
                        }
                    }
                    // Groups 1 and 3 report the item as handled even when their feature flag is
                    // off.
                    handled = true;
                    break;
                }
                case 2: {
                    handled = true;
                    break;
                }
                case 3: {
                    // Share photo
                    if (canShare) {
                        Intent shareIntent = getShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                }
                default: {
                    // Groups other than 1, 2 and 3 belong to other menus and go to the superclass.
                    handled = super.onContextItemSelected(item);
                }
            }
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


        // Register Wallpaper Changed Intent to be notified when the wallpaper has been set
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before the grid is built, so a set started from this screen is heard;
        // onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, intentFilter);

        if (variant == -1) {
            // Loaded only when no value is set yet.
            variant = ConfigHelper.getVariant(this);
        }

        setUpActivity();

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // resize photo thumbnail
            itemWidth = Math.min( display.getWidth()/3,display.getHeight()/3);

            spanCount = (display.getWidth()/itemWidth);
            // Rounds the column count up when the width is not an exact multiple. For example, a
            // 1920x1080 screen gives itemWidth 360, 1920/360 = 5.33, so 6 columns.
            if (spanCount < ((double)display.getWidth()/itemWidth)) spanCount++; //round up if needed

            // Narrows the cells so the columns fill the width exactly. In the landscape example
            // 1920/6 gives 320 pixels, and in portrait 1080/3 stays at 360.
            itemWidth = display.getWidth()/spanCount;

            // Cell count and size don't change the recycler view's own size, so it can skip
            // re-measuring itself.
            recyclerView.setHasFixedSize(true);
            switch (layoutType)
            {
                case 0:
                default: layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: layoutManager = new GridLayoutManager(this, spanCount);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new IndexAdapter(this, itemWidth, this);
            if (layoutType == 1)
            {
                // Spacing is added only to the grid layout.
                recyclerView.addItemDecoration(new ItemSpacingDecoration(this,
                        4.0f));
            }
            recyclerView.setAdapter(adapter);

        }
        AdHelper.showBanner(this, findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Matches the registration in onCreate; a receiver left registered past this point would
        // leak with the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /*
     * Use this method to return the intent that will be used to share a photo
     */
    private Intent getShareIntent(int position)
    {
        // Returns null when sharing is off or the photo entry is empty; onContextItemSelected only
        // starts a non-null intent.
        if (canShare) {
            Intent intent = null;
            if (canShare) {
                intent = new Intent(Intent.ACTION_SEND);
                // The MIME type is always image/jpeg, whatever the asset's extension.
                intent.setType("image/jpeg");

                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    // The asset path is appended to the app's FileAssetProvider content Uri, so
                    // the receiving app reads the photo through that provider without an export to
                    // storage.
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.pellaza.ixine.provider.FileAssetProvider/" + photoPath));
                    intent = Intent.createChooser(intent, getString(R.string.share_using));
                } else {
                    intent = null;
                }
            }
            return intent;
        } else {
            // intent not supported
            return null;
        }
    }

    /**
     * Holds the code of the pending permission request; onContextItemSelected sets it to 2 before
     * asking.
     */
    int permissionRequestCode;
    /**
     * Keeps the photo position between the permission request and its result callback.
     */
    private int pendingPosition;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            // Runs setWallpaper for the stored position only when the first result is a grant; a
            // denial or an empty result does nothing.
            case 2: {
                // Let's check if the permission is just added
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // the permission has been granted
                    setWallpaper(pendingPosition);
                }

                break;
            }
            default: {
                // Let's perform the default behaviour
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

}
