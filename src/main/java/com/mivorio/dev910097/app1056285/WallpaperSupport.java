/*
 * A single check for whether wallpaper setting is blocked, answered by the platform's monkey flag.
 */
package com.mivorio.dev910097.app1056285;

import android.app.ActivityManager;

/** Whether the platform lets the app set the wallpaper. */
public final class WallpaperSupport {
    private WallpaperSupport() {
    }

    /** @return true when no person is at the controls (a test monkey), so wallpaper is not offered. */
    public static boolean isBlocked() {
        // True only while a monkey run drives the device.
        return ActivityManager.isUserAMonkey();
    }
}
