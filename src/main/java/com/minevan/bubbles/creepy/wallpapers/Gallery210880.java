/*
 * Shows a grid of bundled photo thumbnails and lets the user open one in a detail screen, or
 * long-press it to set it as wallpaper or share it. Thumbnails come from one string-array
 * resource, while the wallpaper and share actions look up files in a second array using the same
 * adapter position. Setting a wallpaper first checks for external-storage write permission and
 * keeps the chosen position in pendingItemId until onRequestPermissionsResult resumes it. On newer
 * releases the photo is copied to the public Pictures folder and offered to a chooser; otherwise
 * the asset is streamed into WallpaperManager, with wallpaperPending raised so the receiver
 * registered in onCreate can confirm success.
 */
package com.minevan.bubbles.creepy.wallpapers;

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
import android.support.v7.app.AlertDialog;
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

public class Gallery210880 extends AndromoActivity implements PhotoClickListener {
    /**
     * Static so the static nested view holder can read it when deciding whether to attach a
     * context menu and which entries to add; it is evaluated once, when the class loads.
     */
    private static boolean canSetWallpaper = !DeviceUtil.isWallpaperRestricted();
    private static boolean canShare = true;
    private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();
    /**
     * Inner receiver that reads and clears wallpaperPending; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperChangedReceiver;
    PhotoIndexAdapter adapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Set to 2 before permission is requested, which is the only code that
     * onRequestPermissionsResult handles itself.
     */
    int permissionRequestCode;
    /**
     * -1 means not yet computed, so onCreate asks LayoutHelper only once per instance.
     */
    int layoutHint = -1;
    /**
     * Adapter position kept between the permission request and its result, so the wallpaper action
     * resumes with the same photo.
     */
    private int pendingItemId;
    private int unusedIndex = -1;
    /**
     * True only while a direct WallpaperManager set is in flight. It is cleared on IOException, or
     * by the receiver after it shows the success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Both sizes stay zero until onCreate measures the display.
     */
    private int thumbnailWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value selects a plain vertical
     * list.
     */
    private int layoutType = 1;

    public Gallery210880() {
        this.wallpaperChangedReceiver = new WallpaperChangedReceiver();
    }

    @SuppressWarnings("CheckResult")
    private static String uniqueFileName(String dir, String fileName, String ext) {
        String name = fileName;
        int index = 0;

        File file = new File(dir, name + ext);
        while (file.exists()) {
            name = fileName + (++index);
            file = new File(dir, name + ext);
        }

        return "file://" + dir + File.separator + name + ext;
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content URI. If there is no row but the file exists, it inserts a row holding just that
     * path and returns the new URI. It returns null when neither holds. The cursor is closed in
     * finally on every path, including the early returns.
     */
    @SuppressWarnings("CheckResult")
    private static Uri findMediaUri(Context context, File imageFile) {

        final String imagePath = imageFile.getAbsolutePath();
        final Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{imagePath, }, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {

                // Only the first matching row is used; the row id is appended to the images
                // content URI.
                final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

            } else if (imageFile.exists()) {

                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, imagePath);
                return context.getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            } else {

                return null;

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies the asset into outputFile in 8 KB chunks until read returns -1. An IOException is
     * printed and rethrown, so exportPhoto can delete the partial file and return null.
     */
    private static void copyStream(AssetFileDescriptor asset, File outputFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int read;
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outputFile));
            while((read = in.read(buffer)) != -1){
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if(in != null) {
                    in.close();
                }
                if(out != null){
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to an asset path under Gallery210880/gallery_0/ using the
     * photo_files array. An empty entry yields "", which every caller checks before going on. A
     * position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String getAssetPath(int itemId) {
        String[] files = getResources().getStringArray(R.array.Gallery210880_photo_files);
        if (files[itemId] != "") {
            return "Gallery210880/gallery_0/" + files[itemId];
        } else {
            return "";
        }
    }

    private Uri exportPhoto(int itemId, boolean forWallpaper) {

        final String assetPath = getAssetPath(itemId);

        if (assetPath == "") {
            return null;
        }

        Uri uri = Uri.parse(assetPath);

        if (uri == null) {
            return null;
        }

        String fileName = uri.getLastPathSegment();
        // The asset name must contain a dot; the extension keeps it, so "abc.png" gives ".png".
        String ext = fileName.substring(fileName.lastIndexOf("."));
        // For a wallpaper the base name becomes "wallpaper" and the original extension is kept:
        // "abc.png" is saved as wallpaper.png, or wallpaper1.png if that name is taken. Otherwise
        // the asset's own name is used.
        if (forWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                ext = ".jpg";
            } else {
                ext = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                ext = ".jpg";
            }
        }

        File outputDirectory;
        // API 8 and later use the public Pictures directory; older releases build the same
        // location from the external storage root plus "Pictures".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Creepy Wallpapers");
        } else {
            outputDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Creepy Wallpapers");
        }

        // The result of mkdirs is not checked; if the folder cannot be made, the copy below fails
        // with an IOException and null is returned.
        if (!outputDirectory.exists()) {
            outputDirectory.mkdirs();
        }

        String outputPath =  outputDirectory.getAbsolutePath();
        String outputUriString = null;
        Uri outputUri = null;
        File outputFile = null;
        if (outputPath != null) {
            outputUriString = uniqueFileName(outputPath, fileName, ext);
        }

        if (outputUriString != null) {
            outputUri = Uri.parse(outputUriString);
            if (outputUri != null) {
                outputFile = new File(outputUri.getPath());
            }
        }

        // The scan broadcast lets the gallery index the new file. On failure the partly written
        // file is deleted so no broken image is left behind.
        if (outputFile != null) {
            try {
                AssetFileDescriptor assetFd = getResources().getAssets().openFd(assetPath);
                copyStream(assetFd, outputFile);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputUri));
            } catch(IOException e) {
                e.printStackTrace();
                outputFile.delete();
                return null;
            }
        }

        return outputUri;

    }

    /**
     * Entry point once permission is known to be granted. On Gingerbread and later, or when
     * FallbackHelper reports the device unsupported, it hands off to applyWallpaper's chooser
     * flow. Otherwise it streams the asset straight into WallpaperManager.
     */
    private void setAsWallpaper(int itemId) {

        if (!canSetWallpaper) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || FallbackHelper.isUnsupported()) {
            applyWallpaper(itemId);
            return;
        }

        final String assetPath = getAssetPath(itemId);

        if (assetPath == "") {
            return;
        }

        try {

            // Raised before setStream, so the ACTION_WALLPAPER_CHANGED broadcast that the set
            // causes is reported as success.
            wallpaperPending = true;

            InputStream wallpaperInputStream = getResources().getAssets().open(assetPath);
            WallpaperManager manager = WallpaperManager.getInstance(this);
            try {
                // The asset stream is closed in finally, even when setStream throws.
                manager.setStream(wallpaperInputStream);
            } finally {
                wallpaperInputStream.close();
            }

            getActivityTitleForAnalytics();

        } catch(IOException e) {

            // The flag is lowered on failure, so a later wallpaper change made elsewhere shows no
            // success toast.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Exports the photo, resolves its MediaStore content URI and sends ACTION_ATTACH_DATA through
     * a chooser, so the user can pick the app that applies it. forWallpaper receives
     * canSetWallpaper, which the early return makes true, so the copy gets a wallpaper-based name.
     */
    private void applyWallpaper(int itemId) {

        if (!canSetWallpaper) {
            return;
        }

        Intent intent;
        String mimeType = "image/*";
        final String assetPath = getAssetPath(itemId);

        if (assetPath == "") {
            return;
        }

        final Uri photoUri = exportPhoto(itemId, canSetWallpaper);
        if (photoUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
        }
        final File photoFile = new File(photoUri.getPath());
        final Uri mediaUri = findMediaUri(this, photoFile);

        // With no MediaStore URI the method returns without a message, unlike the export failure
        // above.
        if (mediaUri == null) {
            return;
        }

        intent = new Intent(Intent.ACTION_ATTACH_DATA);
        intent.setDataAndType(mediaUri, mimeType);
        // The type is also passed as a "mimeType" extra, beside the intent's own data type.
        intent.putExtra("mimeType", mimeType);
        // Grants the chosen activity read and write access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        getActivityTitleForAnalytics();

        // If no activity can take the chooser, the FallbackHelper dialog is shown when one exists.
        // Otherwise the wallpaper is set directly from the asset stream, as setAsWallpaper does on
        // older releases.
        try {
            startActivity(chooserIntent);
        } catch (ActivityNotFoundException e) {
            if (FallbackHelper.hasFallbackUi()) {
                FallbackHelper.showFallbackDialog(this);
            } else {

                try {

                    if (assetPath == "") {
                        return;
                    }

                    try {

                        // Same flag handling as in setAsWallpaper: it is raised before the set and
                        // lowered on IOException.
                        wallpaperPending = true;

                        InputStream wallpaperInputStream = getResources().getAssets().open(assetPath);
                        WallpaperManager manager = WallpaperManager.getInstance(this);
                        try {
                            manager.setStream(wallpaperInputStream);
                        } finally {
                            wallpaperInputStream.close();
                        }

                        getActivityTitleForAnalytics();

                    } catch(IOException ee) {

                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }

                } catch (NullPointerException ee) {
                    // NO-OP
                }
            }
        }

    }

    /**
     * Looks up the detail activity by name at run time; if that class is absent, the click does
     * nothing. CLEAR_TOP reuses an existing detail screen further down the stack, and the position
     * is passed as "index_position".
     */
    @Override
    public final void onPhotoClick(int position) {

        String clazzName = "com.minevan.bubbles.creepy.wallpapers.Gallery210880_Content";
        Class detailActivity;
        try {
            detailActivity = Class.forName(clazzName);
        } catch(ClassNotFoundException e) {
            return;
        }

        Intent detailIntent = new Intent(this, detailActivity);
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detailIntent.putExtra("index_position", position);
        ActivityLauncher.launch(this, detailIntent);

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery210880_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * The parent screens used for navigation come from a resource array, not from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" style key.
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    /**
     * The menu item id is the adapter position, and the group id selects the action set up in
     * onCreateContextMenu: 1 means wallpaper and 3 means share. An id of NO_POSITION is
     * passed to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        // NO_POSITION means the holder had no adapter position when the menu was built, so there
        // is no photo to act on.
        if (itemId == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        switch(item.getGroupId()) {

            case 1: /* Set as wallpaper */
            {

                if (!canSetWallpaper) {
                    break;
                }

                // The request code and position are stored before anything else, so the dialog
                // listener and onRequestPermissionsResult both resume the same photo.
                permissionRequestCode = 2;
                pendingItemId = itemId;

                // If permission is already granted, the wallpaper is set at once. Otherwise the
                // rationale dialog is shown first when the system asks for it; OK requests
                // permission and Cancel does nothing.
                if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        final String msg = getString(R.string.file_save_permission_request);
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(Gallery210880.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                }
                            }
                        };

                        new AlertDialog.Builder(this)
                                .setMessage(msg)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .show();

                    } else {

                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

                    }

                } else {

                    setAsWallpaper(pendingItemId);

                }

            }
            break;

            // onCreateContextMenu never adds group 2, so this case is consumed without action.
            case 2:
            {
            }
            break;

            case 3: /* Share */
            {
                Intent shareIntent = null;

                // Shares through a content URI of the app's FileAssetProvider whose path is the
                // asset path, for example .../FileAssetProvider/Gallery210880/gallery_0/abc.jpg.
                // The type is always image/jpeg, whatever the file's extension. An empty asset
                // path starts nothing.
                if (canShare) {
                    shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/jpeg");
                    final String assetPath = getAssetPath(itemId);
                    if (assetPath != "") {
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.minevan.bubbles.creepy.wallpapers.provider.FileAssetProvider/" + assetPath));
                        shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                    } else {
                        shareIntent = null;
                    }
                }

                if (shareIntent != null) {
                    startActivity(shareIntent);
                }

            }
            break;

            default: {
                // Return super's handling for unknown context menu item groups
                return super.onContextItemSelected(item);
            }

        }

        // Return true for all known item groups, even if no item was handled.
        return true;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered before any wallpaper action can run, and matched by unregisterReceiver in
        // onDestroy.
        final IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperChangedReceiver, wallpaperFilter);

        if (layoutHint == -1) {
            layoutHint = LayoutHelper.computeLayoutHint(this);
        }

        this.setToolbarTitle(R.string.Gallery210880_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Each cell aims for a third of the shorter screen side, rounded up to whole columns,
            // and then the width is spread evenly. At 1000x1800: min(333, 600) = 333; 1000 / 333 =
            // 3, and 3 < 3.003, so there are 4 columns; width = 1000 / 4 = 250. At 1080x1920 the
            // division is exact, giving 3 columns of 360.
            Display display = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            this.thumbnailWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            this.columnCount = display.getWidth() / this.thumbnailWidth;
            if (this.columnCount < (double)display.getWidth() / this.thumbnailWidth) {
                this.columnCount += 1;
            }

            this.thumbnailWidth = display.getWidth() / this.columnCount;

            // Safe here because the item count comes from a fixed resource array.
            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }

                case 1: { //grid
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }

                default: {
                    layoutManager = new LinearLayoutManager(this);
                }

            }

            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the final, evenly divided width and reports clicks back to this
            // activity.
            adapter = new PhotoIndexAdapter(this, this.thumbnailWidth, this);
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            recyclerView.setAdapter(adapter);

        }

        // The ad is loaded again in onDelayedAdLoad into the same layout.
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadInto(this, adLayout);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdLoader.loadInto(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistered after super so it pairs with the registration in onCreate; a second
        // unregister would throw IllegalArgumentException.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only code 2 is handled here. It resumes pendingItemId when the first result is granted,
        // while a denial or an empty result, as when the request is cancelled, does nothing.
        switch(requestCode) {

            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingItemId);
                }
            }
            break;

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds the photo_index_files array to square cells, taking bitmaps from the shared ImageCache
     * and passing each cache lookup a ThumbnailLoadTask for that cell.
     */
    public static final class PhotoIndexAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private PhotoClickListener clickListener;
        private ImageCache thumbnailLoader = null;
        private int thumbnailWidth;
        Resources resources;
        int resourceId = R.array.Gallery210880_photo_index_files;
        String[] fileNames;

        public PhotoIndexAdapter(final Context context, int thumbnailWidth, final PhotoClickListener listener) {
            super();
            this.inflater = LayoutInflater.from(context);
            this.thumbnailLoader = ImageCache.get(context);
            this.resources = context.getResources();
            this.fileNames = this.resources.getStringArray(resourceId);
            this.thumbnailWidth = thumbnailWidth;
            this.clickListener = listener;
        }

        @Override
        public final int getItemCount() {
            return this.fileNames.length;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            PhotoViewHolder photoViewHolder = (PhotoViewHolder)viewHolder;
            if (photoViewHolder == null || photoViewHolder.thumbnail == null) {
                return;
            }

            // The asset path is set as the view's tag before the cache lookup. It is cleared only
            // when the cache returns a bitmap at once; on a miss the tag is left in place.
            final String assetPath = "Gallery210880/gallery_0/" + this.fileNames[position];
            final ThumbnailLoadTask loadTask = new ThumbnailLoadTask(photoViewHolder.thumbnail, assetPath);
            photoViewHolder.thumbnail.setTag(assetPath);

            final BitmapDrawable thumbnail = thumbnailLoader.get(assetPath, loadTask);
            if (thumbnail != null) {
                photoViewHolder.thumbnail.setImageDrawable(thumbnail);
                photoViewHolder.thumbnail.setTag(null);
            }

        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Inflated without attaching to the parent; the holder then sizes the thumbnail.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, this.thumbnailWidth, this.clickListener);
        }

        /**
         * A click forwards the adapter position to onPhotoClick. The long-press menu is attached
         * only when at least one of the wallpaper and share actions is allowed.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private PhotoClickListener clickListener;

            public PhotoViewHolder(final View view, final int thumbnailWidth, final PhotoClickListener listener) {
                super(view);

                this.clickListener = listener;

                view.setOnClickListener(this);
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Square cells of the width computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailWidth, thumbnailWidth));
                }

            }

            @Override
            public final void onClick(final View view) {

                if (clickListener != null) {
                    // Can be RecyclerView.NO_POSITION while the layout is pending; the value is
                    // passed on unchanged.
                    int position = getAdapterPosition();
                    clickListener.onPhotoClick(position);
                }

            }

            @Override
            public final void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo menuInfo) {

                // The position becomes the menu item id and the group id names the action, 1 for
                // wallpaper and 3 for share, which onContextItemSelected reads back.
                int itemId = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, itemId, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, itemId, 0, R.string.photo_context_menu_share);
                }

            }

        }

    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED and shows the success toast only while a direct set is
     * pending. It then clears the flag, so later wallpaper changes made elsewhere stay silent.
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {

        private WallpaperChangedReceiver() {
            super();
        }

        @Override
        public final void onReceive(final Context context, final Intent intent) {

            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }

        }

    }

}
