package com.minevan.bubbles.creepy.wallpapers;

import android.os.Build;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    /**
     * Amazon's Fire devices don't let apps set the wallpaper.
     */
    public static boolean isWallpaperRestricted() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

}
