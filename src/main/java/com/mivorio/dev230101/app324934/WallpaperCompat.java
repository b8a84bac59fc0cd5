/*
 * Version checks for the wallpaper actions, plus a fallback that opens a chooser for
 * ACTION_SET_WALLPAPER. From API 9 on, hasNativeSetter is true; below API 5, canShowSetterDialog
 * is true; on API 5 through 8 both are false.
 */
package com.mivorio.dev230101.app324934;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** What each Android version offers for setting a photo as wallpaper. */
public final class WallpaperCompat {

    /** From Gingerbread on, an app of the system takes a photo to set as wallpaper ("set as"). */
    public static boolean hasNativeSetter() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * Before Eclair there is no WallpaperManager to take the photo's stream, so when no app takes
     * the photo the system's wallpaper picker is all there is to offer.
     */
    public static boolean canShowSetterDialog() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR;
    }

    public static void showSetterDialog(Activity activity) {
        // The chooser lists the apps that handle ACTION_SET_WALLPAPER, under a title taken from
        // resources.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                activity.getString(R.string.set_as_chooser_title)));
    }
}
