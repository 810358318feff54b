/*
 * A ViewPager whose swiping can be switched off at runtime. While the flag is false it neither
 * intercepts nor consumes touch events, so the current page stays put.
 */
package com.mall.base.widget.photopicker;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageGallery extends ViewPager {
    private boolean pageScrollEnabled = true;

    public ImageGallery(Context context) {
        super(context);
    }

    public ImageGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled reports the event as unhandled, so the pager never starts
        // a drag.
        if (pageScrollEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Not intercepting when disabled leaves every event to the child views of the current
        // page.
        if (pageScrollEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }


    /**
     * Takes effect from the next touch event; the page being shown is not changed.
     */
    public void setEnablePageScroll(boolean enable) {
        pageScrollEnabled = enable;
    }
}
