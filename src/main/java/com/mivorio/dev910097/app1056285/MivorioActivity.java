/*
 * Shared base of the content screens. onCreate puts the detail style into the theme before the
 * superclass builds the window, then lets the subclass set its layout. It sets the window
 * background unless the subclass handles the colour, and installs the toolbar as action bar, with
 * Up shown only when the parent is reachable. Pressing Up starts the last class of the parent
 * chain with CLEAR_TOP and finishes this screen. onResume logs the screen's type and title.
 */
package com.mivorio.dev910097.app1056285;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;

/**
 * Base of the app's content screens: lays out the screen, applies the detail style, sets up the
 * toolbar with Up navigation to the parent chain, and receives the delayed ad load.
 */
public abstract class MivorioActivity extends AppCompatActivity {
    private static final String TAG = "MivorioActivity";

    /** Decides whether the parent screen of an activity can be navigated to. */
    public static class ParentChecker {
        /**
         * @param style the navigation style of the caller; the check is the same for every style.
         * @return true when the last class of the activity's parent chain is an activity of this app.
         */
        public boolean isParentReachable(MivorioActivity activity, String style) {
            // An empty chain means there is no parent to go to.
            final String[] parents = activity.getParentClassNamesArray();
            if (parents.length == 0)
                return false;
            try {
                // Only the manifest entry is looked up; it throws NameNotFoundException when the
                // class is not a declared activity of this package.
                activity.getPackageManager().getActivityInfo(
                        new ComponentName(activity, parents[parents.length - 1]), 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /** Sets the screen's layout; called from onCreate. */
    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isDetailActivity();

    /** @return true if this activity handles changing the window colour itself. */
    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isParentReachable();

    /** @return the fully qualified class names of the parent chain, the direct parent last. */
    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    /** @return the style applied over the theme of a detail activity. */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate so the override is already in the theme when the window and
        // views are built from it; true makes its values replace the theme's.
        if (isDetailActivity())
            getTheme().applyStyle(getDetailOverridesResId(), true);
        super.onCreate(savedInstanceState);
        setContentView();
        // Subclasses that set their own window colour return true so this default does not
        // overwrite it.
        if (!getHandleCustomWindowColor())
            getWindow().setBackgroundDrawableResource(R.color.window_background);
        if (isToolbarEnabled()) {
            // findViewById needs the layout from setContentView above, and that layout must
            // contain R.id.toolbar.
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Where an analytics service would be told of the screen view.
        Log.i(TAG, "Screen view: " + getActivityTypeForAnalytics() + " / " + getActivityTitleForAnalytics());
    }

    protected void setToolbarTitle(int resId) {
        getSupportActionBar().setTitle(resId);
    }

    /** Called by AdManager when the ad service is ready after this screen asked for an ad too early. */
    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The same reachability check as in onCreate guards Up, so a press never starts a class
        // the manifest does not declare.
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            final String[] parents = getParentClassNamesArray();
            // Example: chain {A, B} starts B. CLEAR_TOP returns to an existing B in the task and
            // drops the screens above it instead of stacking a new one; finish then closes this
            // screen too.
            startActivity(new Intent().setClassName(this, parents[parents.length - 1])
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
