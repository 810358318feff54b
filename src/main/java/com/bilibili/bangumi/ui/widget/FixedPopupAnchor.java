/*
 * A FrameLayout whose only change is to answer every requestRectangleOnScreen with false without
 * passing it to its parent, so scrolling ancestors never move on its behalf.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

// 忽略将此View滚动到可见区域的请求
public class FixedPopupAnchor extends FrameLayout {
    public FixedPopupAnchor(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FixedPopupAnchor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedPopupAnchor(Context context) {
        super(context);
    }
    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        return false;
    }
}
