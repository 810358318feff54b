/*
 * A GridView that reports the full height of all its rows instead of scrolling within a bounded
 * height, so it can sit inside another scrolling container.
 */
package com.bilibili.lib.sharewrapper.selector;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.GridView;

class ExpandedGridView extends GridView {
    public ExpandedGridView(Context context) {
        super(context);
    }

    public ExpandedGridView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandedGridView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The height spec is replaced with AT_MOST Integer.MAX_VALUE >> 2. Shifting by 2 keeps the
     * size within the 30 bits that a MeasureSpec leaves beside its two mode bits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with a large AT_MOST height so that all rows are laid out
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
