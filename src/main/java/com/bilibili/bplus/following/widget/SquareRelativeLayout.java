/*
 * Tinted relative layout that forces its height to equal its measured width after each measure
 * pass.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.bilibili.magicasakura.widgets.TintRelativeLayout;

public class SquareRelativeLayout extends TintRelativeLayout {
    public SquareRelativeLayout(Context context) {
        super(context);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first so the width reflects the real constraints. Only the height is
        // then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
        // Also writes the width into the layout params so the parent sees the same height. This
        // requires the view to already have layout params, or it throws.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = width;
        setLayoutParams(params);
    }
}
