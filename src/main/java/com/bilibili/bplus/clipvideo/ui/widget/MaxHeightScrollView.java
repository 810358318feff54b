/*
 * Caps a NestedScrollView's height with the standard android:maxHeight attribute: when set, the
 * height spec passed up is replaced with AT_MOST that value, so short content wraps and longer
 * content scrolls.
 */
package com.bilibili.bplus.clipvideo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

public class MaxHeightScrollView extends NestedScrollView {

    /**
     * Single-entry array, so index 0 in readAttributes is maxHeight.
     */
    static int[] MAX_HEIGHT_ATTRS = {android.R.attr.maxHeight};

    /**
     * -1 means no cap; it also serves as the default when the attribute is absent.
     */
    private int maxHeight = -1;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, MAX_HEIGHT_ATTRS);
        maxHeight = ta.getDimensionPixelSize(0, maxHeight);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight >= 0) {
            // The parent's spec is replaced outright, even an EXACTLY one; for example a 300 px
            // cap under an exact 500 px offer measures at most 300 px.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
