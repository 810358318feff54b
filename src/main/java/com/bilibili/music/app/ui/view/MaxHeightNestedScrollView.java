/*
 * Limits the height of a NestedScrollView to android:maxHeight. Each constructor reads the
 * attribute once into maxHeight. onMeasure then replaces the incoming height spec with an AT_MOST
 * limit before normal measuring, so shorter content wraps and taller content scrolls.
 */
package com.bilibili.music.app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * 使得高度自适应(wrap_content)模式可以设置maxHeight属性.
 */
public class MaxHeightNestedScrollView extends NestedScrollView {


    /**
     * There is one entry, so the attribute sits at index 0 of the TypedArray.
     */
    static int[] ATTRS = new int[]{
        android.R.attr.maxHeight
    };

    /**
     * -1 means no limit, and it stays -1 when the attribute is absent.
     */
    private int maxHeight = -1;

    public MaxHeightNestedScrollView(@NonNull Context context,
        @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxHeightNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public MaxHeightNestedScrollView(@NonNull Context context) {
        this(context, null);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ATTRS);
        maxHeight = typedArray.getDimensionPixelSize(0, maxHeight);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newHeightMeasureSpec = heightMeasureSpec;
        // The parent's spec is replaced, not combined. With maxHeight 300, a parent spec of
        // EXACTLY 500 becomes AT_MOST 300, and a parent spec of AT_MOST 200 also becomes AT_MOST
        // 300.
        if (maxHeight >= 0) {
            newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
