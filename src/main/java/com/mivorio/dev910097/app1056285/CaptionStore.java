/*
 * Process-wide map from a photo's asset path to whether its caption is shown. Fragments write to
 * it on every toggle and read from it whenever they rebuild a view.
 */
package com.mivorio.dev910097.app1056285;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps, for the app's lifetime, whether each photo's caption is shown, so that a page the pager
 * or the fragment manager brings back shows its caption as it was last set.
 */
public final class CaptionStore {
    private static CaptionStore instance;

    private final Map<String, Boolean> visibleByPath = new HashMap<String, Boolean>();

    private CaptionStore() {
    }

    /**
     * The context is not used. The first call creates the single instance, and synchronized keeps
     * two threads from each creating one.
     */
    public static synchronized CaptionStore getInstance(Context context) {
        if (instance == null)
            instance = new CaptionStore();
        return instance;
    }

    public synchronized void setVisible(String path, boolean visible) {
        visibleByPath.put(path, visible);
    }

    /** @return the caption state last set for the photo, else {@code byDefault}. */
    public synchronized boolean isVisible(String path, boolean byDefault) {
        // Example: after setVisible(p, false), isVisible(p, true) returns false; for a path never
        // set it returns the default, true.
        final Boolean visible = visibleByPath.get(path);
        return visible != null ? visible : byDefault;
    }
}
