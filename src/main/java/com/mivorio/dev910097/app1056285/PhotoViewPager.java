/*
 * A ViewPager whose only addition is a public field for the page view in use; nothing in this
 * class sets or reads it.
 */
package com.mivorio.dev910097.app1056285;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** The photo galleries' pager. */
public class PhotoViewPager extends ViewPager {
    /** The page view in use; the galleries clear it when another page is selected. */
    public View activeView;

    /**
     * The two-argument constructor is the one used when the pager is inflated from a layout.
     */
    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
