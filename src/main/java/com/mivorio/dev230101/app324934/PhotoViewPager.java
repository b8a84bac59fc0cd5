/*
 * A ViewPager that also carries a page transition for the detail screen to run or drop. The
 * two-argument constructor lets it be inflated from XML.
 */
package com.mivorio.dev230101.app324934;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The detail screen's pager of photos. */
public class PhotoViewPager extends ViewPager {

    /** A page transition still to run; the screen drops it once a page is selected. */
    Runnable pendingTransition;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
