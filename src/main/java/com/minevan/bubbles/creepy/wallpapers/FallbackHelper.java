package com.minevan.bubbles.creepy.wallpapers;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;

/**
 * Decides what the wallpaper path does where the "set as" chooser can't be used.
 */
public final class FallbackHelper {

    private FallbackHelper() {
    }

    /**
     * WallpaperManager, the direct route, came with API 5.
     */
    public static boolean isUnsupported() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    /**
     * The app has no screen of its own to show instead, so the wallpaper is set directly.
     */
    public static boolean hasFallbackUi() {
        return false;
    }

    public static void showFallbackDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.failed_to_set_wallpaper)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

}
