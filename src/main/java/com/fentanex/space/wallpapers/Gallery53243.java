package com.fentanex.space.wallpapers;

import android.Manifest;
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

/**
 * This activity displays a list of photos in a grid layout.
 * Clicking on a photo opens the content activity at that photo.
 */
public class Gallery53243 extends AndromoActivity
        implements PhotoClickListener {

    //////////////////////////////////
    // Member Variables
    //////////////////////////////////

    /**
     * The accent color used for this activity.
     */
    int themeColor = -1;
    /**
     * The adapter used for the grid.
     */
    PhotoAdapter adapter;
    /**
     * This is kept in a field because the rationale dialog's click handler reads it later, after
     * onContextItemSelected has returned.
     */
    int requestCode;
    /**
     * The recycler view which contains the photo grid.
     */
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    private int selectedItemId;
    private int selectedIndex = -1;
    /**
     * Raised just before a direct setStream and cleared either on failure or by
     * SetWallpaperReceiver.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperChangeReceiver = new SetWallpaperReceiver();

    /**
     * If false, the menu item to set the wallpaper was not enabled for this
     * app, or it has been disabled for other reasons.<br/>
     * If true, the menu item is visible and usable.
     */
    private static boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    /**
     * If false, the menu item to share photos was not enabled for this
     * app, or it has been disabled for other reasons.<br/>
     * If true, the menu item is visible and usable.
     */
    private static boolean shareEnabled = true;
    private int thumbnailSize = 0;
    private int columnCount = 0;

    /**
     * The layout mode used for this activity.
     * * 0 - linear
     * * 1 - grid (default)
     */
    private int layoutMode = 1;

    /**
     * This is static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.ParentHelper parentHelper = new AndromoActivity.ParentHelper();


    //////////////////////////////////
    // Lifecycle Methods
    //////////////////////////////////

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Register receiver
        IntentFilter wallPaperChangedIntentFilter = new IntentFilter("android.intent.action.WALLPAPER_CHANGED");
        // Registered for the activity's whole lifetime; onDestroy unregisters the same instance.
        registerReceiver(wallpaperChangeReceiver, wallPaperChangedIntentFilter);

        // Get the theme color
        if (themeColor == -1) {
            // -1 marks the colour as not yet resolved, so the theme is only queried once.
            themeColor = ThemeResolver.getThemeColor(this);
        }

        setToolbarTitle(R.string.Gallery53243_activity_title);

        // Get the recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // Get the thumbnail size based on orientation
            int width = display.getWidth() / 3;
            int height = display.getHeight() / 3;
            thumbnailSize = Math.min(width, height);
            // The grid always fills the screen width. In portrait at 1080x1920, width/3 = 360 and
            // height/3 = 640, so the base size is 360 and 1080/360 gives exactly 3 columns. In
            // landscape at 1920x1080, the base size is also 360, but 1920/360 truncates to 5 from
            // 5.33.
            columnCount = display.getWidth() / thumbnailSize;
            // make sure if it is 2.5 columns, that it shows as three columns
            if (columnCount < ((double)display.getWidth() / (double)thumbnailSize)) {
                columnCount += 1;
            }
            // The size is recomputed from the final column count so the columns divide the width
            // evenly. In the landscape example, 1920/6 gives 320 px per thumbnail.
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager;
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(Gallery53243.this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(Gallery53243.this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(Gallery53243.this);
                    break;

            }

                    this.layoutManager = layoutManager;
                    recyclerView.setLayoutManager(this.layoutManager);

            // Set the adapter
            adapter = new PhotoAdapter(Gallery53243.this, thumbnailSize, this);

            // Spacing is added only in grid mode. The linear layout has no decoration.
            if (this.layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(Gallery53243.this,
                        4.0f));
            }

            recyclerView.setAdapter(adapter);
        }

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentAdLayout);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.loadContentAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This must pair with the registration in onCreate, or the receiver leaks.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery53243_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // The item id carries the adapter position and the group id carries the action, as set in
        // PhotoViewHolder.onCreateContextMenu. A position of -1 means the view had no adapter
        // position when the menu was built.
        int listPosition = item.getItemId();
        if (listPosition != -1) {
            // Figure out which context menu item was clicked,
            // based on the group id.
            switch (item.getGroupId())
            {
                case 1:
                    // set wallpaper
                    if (wallpaperEnabled) {
                        // Request code 2 must match the case in onRequestPermissionsResult. The
                        // position is stored in a field so the grant callback can resume with the
                        // same photo.
                        requestCode = 2;
                        selectedItemId = listPosition;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String permissionRationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        switch (which)
                                        {
                                            // 'ok' clicked
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // show android permissions request
                                                android.support.v4.app.ActivityCompat.requestPermissions(Gallery53243.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        requestCode);
                                                break;
                                        }
                                    }
                                };
                                // Create the dialog
                                (new android.support.v7.app.AlertDialog.Builder(this))
                                        .setMessage(permissionRationale)
                                        .setPositiveButton(android.R.string.ok, dialogListener)
                                        .setNegativeButton(android.R.string.cancel, dialogListener)
                                        .create()
                                        .show();
                            } else {

                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(Gallery53243.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                            // Nothing is set here yet. If the user grants the permission,
                            // onRequestPermissionsResult calls setPhotoAs with the stored
                            // position.
                            return true;
                        }
                        // the app already has permission
                        setPhotoAs(selectedItemId);
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent chooserIntent = null;
                        if (shareEnabled) {
                            // Share the selected photo
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("image/jpeg");
                            String assetPath = getAssetPath(listPosition);
                            if (!assetPath.isEmpty()) {
                                sendIntent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.fentanex.space.wallpapers.provider.FileAssetProvider/" + assetPath));
                                chooserIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                            }
                        }
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Every handled group consumes the event, even when its feature is disabled or no
            // chooser could be built.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * This indexes the full-size file list by the same position the adapter uses for the thumbnail
     * list. Both string arrays must therefore keep the same order and length. An empty entry
     * yields an empty path, which callers treat as "no photo".
     */
    private String getAssetPath(int index) {
        // get photo files (used as the keys)
        Resources resources = Gallery53243.this.getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery53243_photo_files);
        if (!photoFiles[index].isEmpty()) {
            return "Gallery53243/gallery_429968_279075_53243/" + photoFiles[index];
        } else {
            return "";
        }
    }

    /**
     * Order matters here. The photo is first copied to public storage, then a MediaStore row is
     * found or created for it, then the system "set as" chooser is offered. If no activity handles
     * the chooser, a WallpaperSupport fallback is tried. Failing that, the wallpaper is set
     * straight from the asset stream.
     */
    private void setPhotoAs(int listPosition) {
        if (wallpaperEnabled) {
        // Where possible, export the photo and offer the system's 'set as'
        // chooser. If no activity can handle it, fall back to setting the
        // wallpaper directly from the asset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.supportsSetAsIntent()) {
                if (wallpaperEnabled) {
                    String assetPath = getAssetPath(listPosition);
                    if (!assetPath.isEmpty()) {
                        Uri photoUri = exportPhotoToGallery(listPosition, wallpaperEnabled);
                        // The exported URI uses the file scheme, so its path is the filesystem
                        // path that the MediaStore DATA column is matched against.
                        File exportFile = new File(photoUri.getPath());
                        String filePath = exportFile.getAbsolutePath();
                        // Get photo path
                        final String[] imageColumns = {MediaStore.Images.Media._ID};
                        final String imageOrderBy = null;
                        Cursor imageCursor = Gallery53243.this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                imageColumns, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{filePath}, imageOrderBy);

                        Uri pathUri = null;
                        // An existing row for the same file is reused, so repeated exports do not
                        // add duplicate gallery entries.
                        if (imageCursor != null && imageCursor.moveToFirst()) {
                            int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
                            pathUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // A row is inserted only when the copy actually produced a file. If
                            // the copy failed, pathUri stays null and no chooser is shown.
                            if (exportFile.exists()){
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, filePath);
                                pathUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            }
                        }
                        if (imageCursor != null) {
                            imageCursor.close();
                        }

                        if (pathUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(pathUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The receiving app needs these grants to open the MediaStore URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            Analytics.logEvent("Photo", "Set picture as", assetPath);
                            Analytics.logAction("Photo", "Set picture as");
                            try {
                                startActivity(chooserIntent);
                                return;
                            } catch (ActivityNotFoundException e) {
                                if (WallpaperSupport.hasFallback()) {
                                    // The fallback takes over completely. The direct asset stream
                                    // below runs only when no fallback exists.
                                    WallpaperSupport.runFallback(this);
                                    return;
                                }
                            }

                            // The 'set as' intent failed, so fall back to the old method
                            try {
                                if (!assetPath.isEmpty()) {
                                    try {
                                        // The flag is raised before setStream so that the
                                        // WALLPAPER_CHANGED broadcast this triggers shows the
                                        // success toast. It is cleared on failure so a later
                                        // change does not report success.
                                        wallpaperPending = true;
                                        try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                                            WallpaperManager.getInstance(Gallery53243.this).setStream(inputStream);
                                        }
                                        getActivityTitleForAnalytics();
                                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                                        Analytics.logAction("Photo", "Set as wallpaper");
                                    } catch (IOException ioe) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                            }
                        }
                    }
                }
            } else {
                // the 'set as' intent is not available, so set the wallpaper directly
                String assetPath = getAssetPath(listPosition);
                if (!assetPath.isEmpty()) {
                    try {
                        // Same pending-flag rule as the fallback path above: raise before
                        // setStream, clear on IOException.
                        wallpaperPending = true;
                        try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                            WallpaperManager.getInstance(Gallery53243.this).setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                        Analytics.logEvent("Photo", "Set as wallpaper", assetPath);
                        Analytics.logAction("Photo", "Set as wallpaper");
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }

        }
    }

    /**
     * Save the photo to the user's photo gallery.
     *
     * @param listPosition  the position of the photo in the list being viewed
     * @param appNameFilename  if true, the photo filename will be "wallpaper" plus a number if that file already exists.
     * @return The Uri (as a URI with file scheme) of the exported photo
     */
    private Uri exportPhotoToGallery(int listPosition, boolean appNameFilename) {
        Uri exportedUri = null;
        File destFile = null;
        String assetPath = getAssetPath(listPosition);
        if (!assetPath.isEmpty()) {
            Uri contentUri = Uri.parse(assetPath);
            if (contentUri != null) {
                String filePath = contentUri.getLastPathSegment();
                String extension = filePath.substring(filePath.lastIndexOf("."));
                String filename = "";
                if (appNameFilename) {
                    // set the filename to 'wallpaper'
                    // preserve the file extension
                    if (filePath != null && !"".equals(filePath)) {
                        filename = "wallpaper";
                        extension = filePath.substring(filePath.lastIndexOf("."));
                    } else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    // use the original asset filename
                    if (filePath != null && !"".equals(filePath)) {
                        filename = filePath;
                    } else {
                        filename = "image";
                        extension = ".jpg";
                    }
                }
                File pictureDirectory;
                // Both branches resolve to a "Space Wallpapers" folder under the public pictures
                // directory. The platform lookup for that directory is used where it exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Space Wallpapers");
                } else {
                    pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Space Wallpapers");
                }
                if (!pictureDirectory.exists()) {
                    pictureDirectory.mkdirs();
                }

                String path = pictureDirectory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFilePath(path, filename, extension);
                }
                if (path != null) {
                    exportedUri = Uri.parse(path);
                    if (exportedUri != null) {
                        destFile = new File(exportedUri.getPath());
                    }
                }
            }
        }
        if (destFile != null) {
            try {
                // openFd reads the asset as a file descriptor, which only works for assets stored
                // uncompressed in the package.
                copyStream(this.getResources().getAssets().
                        openFd(assetPath), destFile);
                // tell the media scanner about the new file so that it is
                // immediately available to the user.
                Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportedUri);
                sendBroadcast(scanFileIntent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return exportedUri;
    }

    /**
     * Provided a directory path, filename and extension, this function returns a unique path to a file that does not already exist on disk.
     *
     * @param path      the directory to which the file path should be created under
     * @param filename  the filename (without the file extension e.g. "image")
     * @param extension the file extension (with the dot e.g. ".jpg")
     * @return the unique file path with the file scheme prefixed
     */
    private static String uniqueFilePath(String path, String filename, String extension) {
        String name = filename + extension;
        File file = new File(path, name);
        int number = 0;
        while (file.exists()) {
            number++;
            name = filename + number + extension;
            file = new File(path, name);
        }
        return "file://" + path + File.separator + name;
    }

    /**
     * Copies an asset to a provided file.
     *
     * @param afd the asset to read from
     * @param dst the file to write to (will be overwritten if it already exists)
     */
    private static void copyStream(AssetFileDescriptor afd, File dst) throws IOException {
        // Both streams are closed in finally whether or not the copy succeeded, and any
        // IOException is logged and then rethrown to the caller. FileOutputStream truncates an
        // existing dst, so the copy replaces its contents.
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            int len;
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onItemClick(int position) {
        // Show the content activity with the selected photo
            try {
                // The content activity is looked up by name. If that class is absent, a click does
                // nothing.
                Class<?> activityClass = Class.forName("com.fentanex.space.wallpapers" + "." + "Gallery53243_Content");
                Intent intent = new Intent(this, activityClass);
                // CLEAR_TOP reuses an existing content activity instance in the back stack instead
                // of stacking another one. "index_position" tells it which photo to open.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("index_position", position);
                Navigator.startActivity(this, intent);
            } catch (ClassNotFoundException e) {
                // just ignore
            }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentHelper.isReachable(this, "material");
    }

    /**
     * A custom receiver that listens for wallpaper change broadcasts. If it
     * receives that broadcast and our wallpaper had been set by us, it shows
     * the user a toast that the wallpaper was set successfully.
     */
    private final class SetWallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A toast appears only for a wallpaper change this activity started. Clearing the flag
            // limits it to one toast per request.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // selectedItemId was stored before the request was made, because the grant
                    // arrives asynchronously.
                    setPhotoAs(selectedItemId);
                }
                return;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        /**
         * This list drives both the item count and the thumbnail paths. Its positions are the ones
         * passed back to the activity for clicks and context menus.
         */
        int photoFilesResId = R.array.Gallery53243_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbSize;
        private PhotoClickListener listener;

        public PhotoAdapter(Context context, int thumbSize, PhotoClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = AssetBitmapLoader.create(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesResId);

            this.thumbSize = thumbSize;
            this.listener = listener;
        }

        private AssetBitmapLoader imageCache = null;


        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.index_grid_entry,
                    parent,
                    false);

            PhotoViewHolder photoViewHolder = new PhotoViewHolder(view, thumbSize, listener);
            return photoViewHolder;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder vh = (PhotoViewHolder) viewHolder;
            if (vh != null) {
                if (vh.thumbnail != null) {
                    // Load the image; if it is not available yet, the callback sets it once loaded from assets
                    String assetPath = "Gallery53243/gallery_429968_279075_53243/" + photoFiles[position];
                    AssetImageLoadCallback callback = new AssetImageLoadCallback(vh.thumbnail, assetPath);
                    // The tag records which asset this view currently expects. A cache hit clears
                    // it, since no load is pending for the view.
                    vh.thumbnail.setTag(assetPath);
                    BitmapDrawable image = imageCache.load(assetPath, callback);
                    if (image != null) {
                        vh.thumbnail.setImageDrawable(image);
                        vh.thumbnail.setTag(null);
                    }
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            private PhotoClickListener listener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int thumbSize, PhotoClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // only offer a context menu if at least one of its actions is enabled
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                this.thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    // Thumbnails are square, with the side computed from the column count in
                    // onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
                }
            }

            @Override
            public final void onClick(View v) {
                // get the index of the photo item that was clicked
                if (listener != null) {
                    // This can be -1 (RecyclerView.NO_POSITION) if the view is no longer bound,
                    // and it is passed on unchanged.
                    int position = getAdapterPosition();
                    // send the index of the photo item to the activity via the listener
                    listener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo)
            {
                // Get the index of the selected photo
                int position = getAdapterPosition();

                // Add the context menu items.  Only add the relevant items.
                // The 'groupId' identifies the action and the item id
                // carries the position of the photo within the list.
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The group ids 1 and 3 are the cases handled in onContextItemSelected. The
                    // item id carries the position, which may be -1.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
