/*
 * Frame layout that refuses every child request to bring a rectangle on screen. It returns false
 * instead of passing the request up to its parent, so ancestors such as scroll views do not scroll
 * to reach a child.
 */
package com.bilibili.app.comm.comment2.widget;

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

    // Ignores requests from children to scroll a rectangle into view.
    @Override
    public boolean requestRectangleOnScreen(Rect rectangle, boolean immediate) {
        return false;
    }
}
