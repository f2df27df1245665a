/*
 * Opens one gallery photo at full size. The base class's onCreate first inflates photo_detail and
 * sets up the toolbar. This onCreate then reads the "index_position" extra and picks that entry of
 * the photo_files array under the gallery_0 asset folder. It shows the photo from ImageCache, or
 * on a cache miss lets a ThumbnailLoadTask fill the view later.
 */
package com.minevan.bubbles.creepy.wallpapers;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of Gallery210880 whole: the entry of the photo_files array at the
 * "index_position" that the gallery hands on.
 */
public class Gallery210880_Content extends AndromoActivity {

    private static AndromoActivity.ParentNavigationHelper navigationHelper = new AndromoActivity.ParentNavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setToolbarTitle(R.string.Gallery210880_activity_title);

        // A missing extra falls back to 0, the first photo; a position past the end of the array
        // throws.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] files = getResources().getStringArray(R.array.Gallery210880_photo_files);
        final String assetPath = "Gallery210880/gallery_0/" + files[position];

        ImageView photo = findViewById(R.id.photo);
        // The tag lets ThumbnailLoadTask confirm that this view still wants this path before it
        // sets the decoded photo.
        photo.setTag(assetPath);
        BitmapDrawable drawable = ImageCache.get(this).get(assetPath, new ThumbnailLoadTask(photo, assetPath));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
        }

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery210880_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Detail";
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return new String[]{Gallery210880.class.getName()};
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_detail);
    }

}
