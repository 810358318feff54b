/*
 * A ViewPager that sizes itself to its tallest child and can have paging turned off. onMeasure
 * measures each attached child with unbounded height, keeps the largest result, and measures again
 * with that as an exact height. Each touch it dispatches also asks the nearest ViewPager ancestor
 * not to intercept. setCanScroll(false) stops both interception and touch handling.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class WrapHeightViewPager extends ViewPager {

    private boolean canScroll = true;

    public WrapHeightViewPager(Context context) {
        super(context);
    }

    public WrapHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean scroll) {
        canScroll = scroll;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets ViewPager set up its current pages before their heights are read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        // Only attached pages count. With pages of 200, 350 and 300 px attached, the height is
        // 350; pages that are not attached do not affect it.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        /**
         * 请求外层ViewPager不要拦截触摸事件
         */
        ViewParent parent = this;
        // Walks up until the next parent is a ViewPager. If the chain ends without one, parent
        // becomes null and nothing is requested. Otherwise the request travels up through that
        // outer ViewPager and every ancestor above it.
        while (!(parent.getParent() instanceof ViewPager)) {
            parent = parent.getParent();
            if (parent == null)
                break;
        }
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling off, touches are neither taken from children nor consumed here, so they
        // are left for other views.
        return canScroll && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScroll && super.onTouchEvent(event);
    }
}
