package com.minevan.bubbles.creepy.wallpapers;

import android.content.Context;
import android.content.res.Configuration;

public final class LayoutHelper {

    private LayoutHelper() {
    }

    /**
     * The screen size class (small, normal, large, xlarge) of the current configuration.
     */
    public static int computeLayoutHint(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

}
