/*
 * Relative layout with a foreground that comes out square: both dimensions are measured against
 * the width spec.
 */
package com.bilibili.bplus.following.widget;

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
        // The height spec is replaced by the width spec, so the height follows the same constraint
        // as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
