/*
 * Fixed answers for the set-as-wallpaper flow, plus a call that opens the system wallpaper picker.
 */
package com.mivorio.dev910097.app1056285;

import android.app.Activity;
import android.content.Intent;

/** Static checks for the "set as wallpaper" flow. */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** @return true: ACTION_ATTACH_DATA and its chooser exist on every supported platform. */
    public static boolean supportsChooser() {
        return true;
    }

    /**
     * @return false: when no app handles ACTION_ATTACH_DATA the photo is set directly through
     * WallpaperManager rather than offering another screen.
     */
    public static boolean hasFallback() {
        return false;
    }

    /** Opens the platform's wallpaper picker. */
    public static void showFallback(Activity activity) {
        // ACTION_SET_WALLPAPER carries no photo: the user picks the wallpaper in whatever app
        // handles it, and startActivity throws if no app does.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
