package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame of a card's cover and inline player: its height is its width times the aspect ratio
 * (height / width, 0.5625 for 16:9). A portrait video also gives the ratio of the blurred
 * background that fills the frame behind it.
 */
public class InlinePlayerContainer extends FrameLayout {

    private double aspectRatio = 0.5625;
    private double bgRatio = 0.5625;

    public InlinePlayerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio) {
        setAspectRatio(ratio, ratio);
    }

    public void setAspectRatio(double ratio, double bgRatio) {
        this.aspectRatio = ratio;
        this.bgRatio = bgRatio;
        requestLayout();
    }

    public double getCurrentBgRatio() {
        return bgRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * aspectRatio);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
