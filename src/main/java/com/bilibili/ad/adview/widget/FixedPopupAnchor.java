/*
 * A FrameLayout whose requestRectangleOnScreen returns false without doing anything, so calls on
 * this view never ask its parents to scroll a rectangle into view.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 锚定控件
 */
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

    //忽略 requestRectangleOnScreen 请求
    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        // false tells the caller that no scrolling took place.
        return false;
    }
}
