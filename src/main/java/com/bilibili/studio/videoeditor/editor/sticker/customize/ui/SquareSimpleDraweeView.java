/*
 * Drawee view that always measures as a square whose side is the width it is given.
 */
package com.bilibili.studio.videoeditor.editor.sticker.customize.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class SquareSimpleDraweeView extends SimpleDraweeView {
    public SquareSimpleDraweeView(Context context) {
        super(context);
    }

    public SquareSimpleDraweeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width from the spec is passed as an exact size for both dimensions, so a
        // 270-pixel-wide cell becomes 270 by 270 whatever height was offered.
        int dimen = getDefaultSize(0, widthMeasureSpec);
        int heightSize = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(dimen, heightSize);
        int dimensionSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        super.onMeasure(dimensionSpec, dimensionSpec);
    }
}
