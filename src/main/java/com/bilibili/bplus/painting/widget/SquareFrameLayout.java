/*
 * A FrameLayout measured with its width spec for both dimensions, so an exact width gives an equal
 * height.
 */
package com.bilibili.bplus.painting.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming height spec is ignored entirely, so a wrap_content or match_parent height
        // has no effect.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

}
