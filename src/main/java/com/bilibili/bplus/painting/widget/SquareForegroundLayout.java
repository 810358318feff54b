/*
 * A ForegroundRelativeLayout that measures square by giving its height the same constraint as its
 * width.
 */
package com.bilibili.bplus.painting.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.bilibililive.uibase.widget.ForegroundRelativeLayout;

public class SquareForegroundLayout extends ForegroundRelativeLayout {
    public SquareForegroundLayout(Context context) {
        super(context);
    }

    public SquareForegroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareForegroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice means an exact width of 300 also yields a height of 300,
        // whatever the height spec said.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
