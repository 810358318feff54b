/*
 * Frame layout whose height follows its width by a fixed ratio read from the aspectRatio XML
 * attribute. onMeasure derives an exact height from the measured width when a ratio is set, and
 * measures normally when it is not.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bilibili.bplus.followingcard.FollowingCardR;

/**
 * 宽高比例布局
 */
public class AspectRatioContainer extends FrameLayout {

    /**
     * Width divided by height; 0 means no ratio, which is also the result when the attribute is
     * absent.
     */
    private float aspectRatio = 0.0F;

    public AspectRatioContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    FollowingCardR.styleable.AspectRatioContainer);
            try {
                int attributeCount = a.getIndexCount();
                // Walks only the attributes actually present in the XML, picking out aspectRatio.
                for (int i = 0; i < attributeCount; i++) {
                    int target = a.getIndex(i);
                    if (target == FollowingCardR.styleable.AspectRatioContainer_aspectRatio) {
                        aspectRatio = a.getFloat(target, 0f);
                    }
                }
            } finally {
                // Recycling in finally returns the TypedArray even if reading throws.
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a ratio set, height follows width and is forced EXACTLY, whatever the parent offered.
        // Example: width 1080 at ratio 1.5 gives height 720.
        if (aspectRatio == 0.0F) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // The size is taken whatever the width mode is, so an UNSPECIFIED width of 0 gives a
        // height of 0; the cast truncates, for example 1000 / 1.5 gives 666.
        int heightSize = (int) (MeasureSpec.getSize(widthMeasureSpec) / aspectRatio);

        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }
}
