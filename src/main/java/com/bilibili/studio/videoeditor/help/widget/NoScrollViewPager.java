/*
 * A ViewPager that cannot be swiped until setScrollble(true) is called. While scrolling is off, it
 * neither handles nor intercepts touches, so its pages change only through code and its children
 * get the events.
 */
package com.bilibili.studio.videoeditor.help.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控制是否可以滚动的ViewPager
 */

public class NoScrollViewPager extends ViewPager {

    private boolean scrollable = false;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, the superclass never sees the event while scrolling is
        // off.
        return scrollable && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    public void setScrollble(boolean scrollable) {
        this.scrollable = scrollable;
    }
}
