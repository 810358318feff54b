/*
 * ViewPager whose swiping can be switched off. With pagingEnabled false, both touch handling and
 * interception return false, so the pager neither consumes touches nor takes them from its
 * children. Page changes made in code are not affected.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.bilibili.bangumi.ui.widget.WrapHeightViewPager;

public class DisableScrollWrapHeightViewpager extends WrapHeightViewPager {

    private boolean pagingEnabled = true;

    public DisableScrollWrapHeightViewpager(Context context) {
        super(context);
    }

    public DisableScrollWrapHeightViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips the superclass entirely while paging is disabled.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    public void setPagingEnabled(boolean enable) {
        pagingEnabled = enable;
    }
}
