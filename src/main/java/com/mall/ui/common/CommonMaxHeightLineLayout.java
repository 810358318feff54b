/*
 * A LinearLayout whose measured height is capped at maxHeight. Constructors that receive
 * attributes first read an optional screen-height ratio and a fixed dimension. Every constructor
 * then computes maxHeight once through updateMaxHeight, and onMeasure clamps each height spec
 * against that stored cap. Nothing recomputes the cap afterwards, so it keeps the screen height
 * seen at construction.
 */
package com.mall.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.LinearLayout;

import app.R;

/**
 * 限定LineLayout能显示的最大高度
 */

public class CommonMaxHeightLineLayout extends LinearLayout {
    private float heightRatio = 0f;
    private float heightDimen = 0f;
    private float maxHeight = 0f;

    public CommonMaxHeightLineLayout(Context context) {

        super(context);
        updateMaxHeight();
    }

    public CommonMaxHeightLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs);
        updateMaxHeight();
    }

    public CommonMaxHeightLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readStyleAttributes(context, attrs);
        updateMaxHeight();
    }

    private void readStyleAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonMaxHeightLineLayout);
        int attrCount = a.getIndexCount();
        // Loops over only the attributes set in XML, so unset ones keep 0f, which updateMaxHeight
        // treats as absent; the TypedArray must not be touched after recycle.
        for (int i = 0; i < attrCount; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.CommonMaxHeightLineLayout_HeightRatio) {
                heightRatio = a.getFloat(attr, 0f);
            } else if (attr == R.styleable.CommonMaxHeightLineLayout_HeightDimen) {
                heightDimen = a.getDimension(attr, 0f);
            }
        }
        a.recycle();
    }

    private void updateMaxHeight() {
        // Non-positive values count as unset. With a 2000px screen: neither set gives 1200; ratio
        // 0.5 alone gives 1000; dimension 800 alone gives 800; both together give min(800, 1000) =
        // 800.
        if (heightDimen <= 0f && heightRatio <= 0f) {
            maxHeight = getScreenHeight(getContext()) * 0.6f;
        } else if (heightDimen <= 0f && heightRatio > 0f) {
            maxHeight = getScreenHeight(getContext()) * heightRatio;
        } else if (heightDimen > 0f && heightRatio <= 0f) {
            maxHeight = heightDimen;
        } else { // heightDimen > 0f && heightRatio > 0f
            maxHeight = Math.min(heightDimen, getScreenHeight(getContext()) * heightRatio);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int finalHeight = sizeHeight;
        // Any mode whose size is within the cap passes through unchanged. Larger sizes become the
        // cap with the original mode kept, so AT_MOST 1500 against a 1200 cap becomes AT_MOST
        // 1200, and EXACTLY 1500 becomes EXACTLY 1200.
        if (modeHeight == MeasureSpec.EXACTLY && sizeHeight <= maxHeight) {
            //nothing to do
        } else if (modeHeight == MeasureSpec.AT_MOST && sizeHeight <= maxHeight) {
            //nothing to do
        } else if (modeHeight == MeasureSpec.UNSPECIFIED && sizeHeight <= maxHeight) {
            //nothing to do
        } else {
            // The float cap is truncated toward zero, so 1199.7 becomes 1199.
            finalHeight = (int) maxHeight;
        }
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(finalHeight, modeHeight);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the default display's height in pixels, used by the ratio and default cases.
     */
    private int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }
}
