/*
 * Stand-in for the outside ad network's SDK, which is not rebuilt here: it gets ready
 * asynchronously (one post to the main thread) and hands out a plain banner that shows the word
 * "Ad". No network, no real ads.
 */
package adnetwork;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public final class AdNetwork {
    private static boolean ready;

    private AdNetwork() {
    }

    public static boolean isReady() {
        return ready;
    }

    /** Gets ready on the main thread, then runs {@code onReady}. */
    public static void initialize(Context context, final Runnable onReady) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                onReady.run();
            }
        });
    }

    /** A banner for the given ad unit. */
    public static TextView createBanner(Context context, String adUnit) {
        final TextView banner = new TextView(context);
        banner.setText("Ad");
        banner.setContentDescription("Ad: " + adUnit);
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        return banner;
    }
}
