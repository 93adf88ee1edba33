/*
 * Places one banner from the ad network into a screen's layout. While the network is not ready, it
 * starts the network instead and defers. The activity is held only weakly while it waits, and once
 * initialization completes a MivorioActivity is told through onDelayedAdLoad so it can ask again.
 */
package com.mivorio.dev910097.app1056285;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev910097.app1056285.ads.AdPlacement;

import java.lang.ref.WeakReference;

import adnetwork.AdNetwork;

/** Puts the ad network's banners into the screens' ad layouts. */
public final class AdManager {
    private AdManager() {
    }

    /**
     * Shows a banner in {@code layout}, replacing any banner there. While the ad network is not
     * ready yet, it is started, and the activity's onDelayedAdLoad() is called once it is.
     */
    public static void showAd(Activity activity, LinearLayout layout, AdPlacement placement) {
        // Nothing is added on this path, so the layout keeps whatever it held until the screen
        // asks again.
        if (!AdNetwork.isReady()) {
            // Weak, so a pending start does not keep a closed screen alive; get() then yields
            // null.
            final WeakReference<Activity> waiting = new WeakReference<Activity>(activity);
            AdNetwork.initialize(activity.getApplicationContext(), new Runnable() {
                @Override
                public void run() {
                    final Activity screen = waiting.get();
                    // instanceof is also false for null, so a screen that has already been
                    // collected is skipped.
                    if (screen instanceof MivorioActivity)
                        ((MivorioActivity) screen).onDelayedAdLoad();
                }
            });
            return;
        }
        // Clearing first keeps at most one banner however often this runs, for example a second
        // time after onDelayedAdLoad.
        layout.removeAllViews();
        layout.addView(AdNetwork.createBanner(activity, placement.name()));
    }
}
