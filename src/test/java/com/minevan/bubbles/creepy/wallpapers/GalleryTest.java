/*
 * Robolectric tests that drive the app as a user would. They launch it through its launcher
 * intent, check the thumbnail grid, and open a photo whole. They also run the long-press menu's
 * wallpaper and share actions, including the storage-permission prompt. AsyncTasks run inline, so
 * every thumbnail is decoded before the looper idles. Exported files and shared streams are
 * compared byte for byte with the bundled assets.
 */
package com.minevan.bubbles.creepy.wallpapers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    static final String PHOTO_FOLDER = "Gallery210880/gallery_0/";
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void runTasksInPlace() {
        // Runs each AsyncTask on the calling thread, so ThumbnailLoadTask has decoded and set its
        // drawable by the time a test inspects a view.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app as Android does: the launcher intent of its package, then a layout pass. */
    static Gallery210880 startGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher activity is not a Gallery210880, so
        // the cast below cannot fail silently.
        Class<? extends Gallery210880> activity =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Gallery210880.class);
        // setup() takes the activity through create, start and resume; idling the main looper then
        // flushes posted work such as the grid's layout.
        Gallery210880 gallery = Robolectric.buildActivity(activity, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    static byte[] assetBytes(String fileName) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTO_FOLDER + fileName)) {
            return in.readAllBytes();
        }
    }

    static Bitmap photo(String fileName) throws Exception {
        byte[] bytes = assetBytes(fileName);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A file that the wallpaper path exports. */
    static File exported(String fileName) {
        // Exports land in a "Creepy Wallpapers" folder under the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Creepy Wallpapers/" + fileName);
    }

    @Test
    public void startsOnTheGridOfPhotos() throws Exception {
        Gallery210880 gallery = startGallery();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        String[] photos = gallery.getResources().getStringArray(R.array.Gallery210880_photo_index_files);

        // The default 320x470 px screen: a third of its shorter side is 106 px, 320/106 rounds up to 4.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // All four index photos fit on the default screen, so each one has a laid-out child in the
        // grid.
        assertEquals(4, photos.length);
        assertEquals(photos.length, grid.getChildCount());
        for (int i = 0; i < photos.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            // sameAs compares pixels, and the message names the file whose thumbnail differs.
            assertTrue(photos[i], shown.sameAs(photo(photos[i])));
        }
    }

    @Test
    public void tappingAPhotoOpensItWhole() throws Exception {
        Gallery210880 gallery = startGallery();
        RecyclerView grid = gallery.findViewById(R.id.recycler);

        // Position 1 is the second photo, so the detail screen must show photo_2.jpg, because the
        // file names count from 1.
        grid.getChildAt(1).performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery210880_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        Gallery210880_Content content = Robolectric.buildActivity(Gallery210880_Content.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = content.findViewById(R.id.photo);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(photo("photo_2.jpg")));
        // The Up arrow appears because the parent class Gallery210880 loads, which makes the
        // parent reachable.
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(Gallery210880.class.getName(), NavUtils.getParentActivityName(content));
    }

    /** Long-presses the photo at position and chooses the menu item of the given group. */
    static void choose(Gallery210880 gallery, int position, int group) {
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        // The long click must be handled (returns true) and leaves a platform AlertDialog listing
        // the menu items.
        assertTrue(grid.getChildAt(position).performLongClick());
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are chosen by group id rather than by list position; these tests pass group 1
            // for the wallpaper action and 3 for share.
            if (((MenuItem) items.getItemAtPosition(i)).getGroupId() == group) {
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a button of the dialog on top. */
    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setAsWallpaperOffersTheExportedPhoto() throws Exception {
        Gallery210880 gallery = startGallery();
        // With the permission already granted, the wallpaper path exports at once, with no prompt.
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);

        choose(gallery, 1, 1);

        // The export copies the asset's bytes unchanged into wallpaper.jpg.
        assertArrayEquals(assetBytes("photo_2.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("image/*", setAs.getType());
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // The first MediaStore insert records the exported file's absolute path in the DATA
        // column.
        ContentValues inserted = shadowOf(gallery.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(exported("wallpaper.jpg").getAbsolutePath(), inserted.getAsString(MediaStore.Images.Media.DATA));

        // A second export keeps the first file and takes the next free name, wallpaper1.jpg.
        choose(gallery, 2, 1);

        assertArrayEquals(assetBytes("photo_3.jpg"), Files.readAllBytes(exported("wallpaper1.jpg").toPath()));
    }

    @Test
    public void wallpaperWaitsForTheStoragePermission() throws Exception {
        Gallery210880 gallery = startGallery();
        // A true rationale makes the wallpaper path show an explanation dialog before it asks for
        // the permission.
        shadowOf(gallery.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);

        choose(gallery, 0, 1);
        // The negative button dismisses the explanation without requesting the permission.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(gallery).getLastRequestedPermission());
        choose(gallery, 0, 1);
        press(DialogInterface.BUTTON_POSITIVE);

        // The positive button requests the permission with request code 2, and nothing is exported
        // until the permission is granted.
        assertEquals(2, shadowOf(gallery).getLastRequestedPermission().requestCode);
        assertFalse(exported("wallpaper.jpg").exists());
        shadowOf(gallery).clearNextStartedActivities();
        // An empty result, as for a cancelled request, starts no activity.
        gallery.onRequestPermissionsResult(2, new String[0], new int[0]);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        // Granting the permission resumes the pending export of position 0, photo_1.jpg, and then
        // opens the chooser.
        gallery.onRequestPermissionsResult(2, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(assetBytes("photo_1.jpg"), Files.readAllBytes(exported("wallpaper.jpg").toPath()));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(gallery).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutAChooserTheWallpaperIsSetDirectly() throws Exception {
        Gallery210880 gallery = startGallery();
        shadowOf(gallery.getApplication()).grantPermissions(WRITE);
        // With activity checking on, starting an intent that no activity resolves fails, so the
        // chooser can't be used and the photo goes straight to WallpaperManager.
        shadowOf(gallery.getApplication()).checkActivities(true);

        choose(gallery, 3, 1);

        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(gallery)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertTrue(wallpaper.sameAs(photo("photo_4.jpg")));
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The second broadcast adds no toast, so exactly one success toast follows one direct set.
        gallery.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(gallery.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsOnThePhotoThroughTheAssetProvider() throws Exception {
        Gallery210880 gallery = startGallery();

        // Positions 0 and 2 map to photo_1.jpg and photo_3.jpg.
        for (int position : new int[]{0, 2}) {
            choose(gallery, position, 3);

            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            // Opening EXTRA_STREAM goes through FileAssetProvider.openAssetFile, which serves the
            // asset itself, so the bytes match the bundled file.
            try (InputStream in = gallery.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
                assertArrayEquals(assetBytes("photo_" + (position + 1) + ".jpg"), in.readAllBytes());
            }
        }
        // No asset has this path, so the provider turns the IOException into
        // FileNotFoundException.
        Uri missing = Uri.parse("content://com.minevan.bubbles.creepy.wallpapers.provider.FileAssetProvider/none.jpg");
        assertThrows(FileNotFoundException.class, () -> gallery.getContentResolver().openInputStream(missing));
    }

}
