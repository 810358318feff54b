package com.bilibili.lib.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.facebook.drawee.generic.RoundingParams;

/**
 * A StaticImageView whose height follows its width by a ratio (heightRatio, height / width; 0
 * leaves the height to the layout), with optionally rounded corners (roundRadius, in dp).
 */
public class ScalableImageView extends StaticImageView {
    private double heightRatio;

    public ScalableImageView(Context context) {
        this(context, null);
    }

    public ScalableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, ErrorReporter.Defaults.scalableImageView);
    }

    public ScalableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void readAttributes(AttributeSet attrs, int defStyle, int defStyleRes) {
        super.readAttributes(attrs, defStyle, defStyleRes);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                ErrorReporter.StyleableAttributes.ScalableImageView, defStyle, defStyleRes);
        heightRatio = a.getFloat(ErrorReporter.StyleableAttributes.ScalableImageView_heightRatio, 0f);
        a.recycle();
    }

    /** Height as a ratio of the width; 0 or less leaves the height to the layout. */
    public void setHeightRatio(double ratio) {
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    public double getHeightRatio() {
        return heightRatio;
    }

    /** Type 2 fills the view with the image, cropped around its centre; other types keep the default fit. */
    public void setScaleViewType(int type) {
        if (type == 2) getHierarchy().setActualImageScaleType(com.facebook.drawee.drawable.ScalingUtils.ScaleType.CENTER_CROP);
    }

    /** Rounds the image's corners by radius dp; 0 makes them square again. */
    public void setRoundRadius(int radiusDp) {
        RoundingParams rounding = getHierarchy().getRoundingParams();
        if (radiusDp <= 0 && rounding == null) {
            return;
        }
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.max(radiusDp, 0),
                getResources().getDisplayMetrics());
        if (rounding == null) {
            rounding = new RoundingParams();
        }
        rounding.setCornersRadius(radius);
        getHierarchy().setRoundingParams(rounding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int) (width * heightRatio + 0.5);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
