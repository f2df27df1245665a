package com.minevan.bubbles.creepy.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    static final String PHOTO_FOLDER = "Gallery210880/gallery_0/";

    @Before
    public void runTasksInPlace() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Starts the app as Android does: the launcher intent of its package, then a layout pass. */
    static Gallery210880 startGallery() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Gallery210880> activity =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Gallery210880.class);
        Gallery210880 gallery = Robolectric.buildActivity(activity, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    static Bitmap photo(String fileName) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(PHOTO_FOLDER + fileName)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void startsOnTheGridOfPhotos() throws Exception {
        Gallery210880 gallery = startGallery();
        RecyclerView grid = gallery.findViewById(R.id.recycler);
        String[] photos = gallery.getResources().getStringArray(R.array.Gallery210880_photo_index_files);

        // The default 320x470 px screen: a third of its shorter side is 106 px, 320/106 rounds up to 4.
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(4, photos.length);
        assertEquals(photos.length, grid.getChildCount());
        for (int i = 0; i < photos.length; i++) {
            ImageView thumbnail = grid.getChildAt(i).findViewById(R.id.thumbnail);
            Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
            assertTrue(photos[i], shown.sameAs(photo(photos[i])));
        }
    }

    @Test
    public void tappingAPhotoOpensItWhole() throws Exception {
        Gallery210880 gallery = startGallery();
        RecyclerView grid = gallery.findViewById(R.id.recycler);

        grid.getChildAt(1).performClick();

        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Gallery210880_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        Gallery210880_Content content = Robolectric.buildActivity(Gallery210880_Content.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView photo = content.findViewById(R.id.photo);
        assertTrue(((BitmapDrawable) photo.getDrawable()).getBitmap().sameAs(photo("photo_2.jpg")));
        assertTrue((content.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(Gallery210880.class.getName(), NavUtils.getParentActivityName(content));
    }

}
