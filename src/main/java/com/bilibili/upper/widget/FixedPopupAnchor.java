/*
 * Frame layout that refuses requests to bring a rectangle of it on screen: the override returns
 * false without asking any parent to scroll.
 */
package com.bilibili.upper.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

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
