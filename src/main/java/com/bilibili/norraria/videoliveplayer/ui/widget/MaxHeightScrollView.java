/*
 * Caps the view's measured height at the android:maxHeight read during construction. When the
 * attribute is absent, maxHeight stays -1 and the height spec passes through untouched.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * 按android:maxHeight显式限制ScrollView的最大高度。
 */
public class MaxHeightScrollView extends NestedScrollView {

    /**
     * A single-entry attribute array, which is why initAttributes reads index 0.
     */
    static int[] maxHeightAttrs = new int[]{
            android.R.attr.maxHeight
    };

    private int maxHeight = -1;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context) {
        this(context, null);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, maxHeightAttrs);
        maxHeight = array.getDimensionPixelSize(0, maxHeight);
        array.recycle();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Replaces the parent's height spec instead of combining with it. With maxHeight 300px,
        // both EXACTLY 500 and AT_MOST 200 become AT_MOST 300.
        heightMeasureSpec = maxHeight >= 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
