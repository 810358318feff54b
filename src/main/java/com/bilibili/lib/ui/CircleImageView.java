/*
 * An image view that draws its picture as a circle through the drawee hierarchy's rounding params.
 * init installs circular, bitmap-only rounding unless the hierarchy already has rounding params.
 * setBorder replaces them with a new circular set that carries a border color and width. In edit
 * mode, both paths clear rounding instead.
 */
package com.bilibili.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

/**
 * 圆形图片
 */
@Deprecated
public class CircleImageView extends StaticImageView {
    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * In the layout preview (edit mode), rounding is cleared. Otherwise a default is installed
     * only when the hierarchy has no rounding params, leaving any existing setting untouched.
     */
    @Override
    protected void init(AttributeSet attrs, int defStyle, int defStyleRes) {
        super.init(attrs, defStyle, defStyleRes);
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (isInEditMode()) {
            hierarchy.setRoundingParams((RoundingParams) null);
        } else if (hierarchy.getRoundingParams() == null) {
            RoundingParams params = new RoundingParams();
            params.setRoundAsCircle(true);
            // BITMAP_ONLY rounds the bitmap itself rather than drawing an overlay color over the
            // corners.
            params.setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
            hierarchy.setRoundingParams(params);
        }
    }

    /**
     * Builds fresh params instead of editing the current ones, so any rounding set earlier is
     * replaced. For example, setBorder(Color.WHITE, 4f) gives a circle with a 4-pixel white
     * border.
     */
    public void setBorder(int borderColor, float borderWidth) {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        if (isInEditMode()) {
            hierarchy.setRoundingParams((RoundingParams) null);
        } else {
            RoundingParams params = new RoundingParams();
            params.setRoundAsCircle(true);
            params.setBorder(borderColor, borderWidth);
            params.setRoundingMethod(RoundingParams.RoundingMethod.BITMAP_ONLY);
            hierarchy.setRoundingParams(params);
        }
    }
}
