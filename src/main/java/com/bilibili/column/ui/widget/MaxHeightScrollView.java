/*
 * A NestedScrollView that reads android:maxHeight from its attributes and caps its measured height
 * at that value.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * 支持设置ScrollView的maxHeight
 *
 */
public class MaxHeightScrollView extends NestedScrollView {

    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private static final int[] MAX_HEIGHT_ATTRS = new int[]{
            android.R.attr.maxHeight
    };

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, MAX_HEIGHT_ATTRS);
        // Falls back to -1 when the attribute is absent, which leaves onMeasure using the parent's
        // spec unchanged.
        maxHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, int heightMeasureSpec) {
        int height = heightMeasureSpec;
        // The incoming height spec is replaced by AT_MOST maxHeight; with a maxHeight of 300 px
        // the view measures at most 300 px, even when the parent offers 800 px or passes EXACTLY.
        if (maxHeight >= 0) {
            height = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, height);
    }


}
