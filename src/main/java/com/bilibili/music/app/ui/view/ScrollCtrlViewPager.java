/*
 * A ViewPager whose swiping is off by default and turned on with setScrollable(true). While it is
 * off, both onInterceptTouchEvent and onTouchEvent return false, so the pager neither steals nor
 * consumes drags and touches reach its pages. setCurrentItem still changes pages.
 */
package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that can control scrollable behaviors.
 */
public class ScrollCtrlViewPager extends ViewPager {

    private boolean scrollable;

    public ScrollCtrlViewPager(Context context) {
        super(context);
    }

    public ScrollCtrlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable) {
            return false;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!scrollable) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
