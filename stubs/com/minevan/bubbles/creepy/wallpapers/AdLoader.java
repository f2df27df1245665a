package com.minevan.bubbles.creepy.wallpapers;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not part of this build: it loads no ad and leaves the
 * ad slot empty.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void loadInto(Activity activity, LinearLayout adLayout) {
    }

}
