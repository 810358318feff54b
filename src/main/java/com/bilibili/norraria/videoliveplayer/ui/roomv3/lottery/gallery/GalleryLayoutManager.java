/*
 * Gallery layout that spaces items by their size plus an extra offset. It shrinks each item by its
 * distance from the centre and fades its alpha linearly across fadeRange. The values itemSize,
 * baseOffset and fadeRange come from the superclass.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.lottery.gallery;

import android.view.View;

/**
 * 画廊布局
 */
public class GalleryLayoutManager extends ViewPagerLayoutManager {
    /**
     * 偏移达到一个条目大小时的最小缩放值
     */
    private float scaleReduction;

    /**
     * 距离比例的倒数，为0时不限制
     */
    private float slideFactor;

    /**
     * 偏移为0时的透明度
     */
    private float startAlpha;

    /**
     * 偏移超出渐变范围后的透明度
     */
    private float endAlpha;

    /**
     * 条目间隔的额外偏移
     */
    private int itemOffset;

    @Override
    protected float computeInterval() {
        // For example, itemSize 300 with itemOffset 20 gives an interval of 320.
        return itemOffset + itemSize;
    }

    @Override
    protected float computeDistanceRatio() {
        // A slideFactor of 0 yields Float.MAX_VALUE, which means no limit; a slideFactor of 2
        // gives a ratio of 0.5.
        return slideFactor == 0 ? Float.MAX_VALUE : 1f / slideFactor;
    }

    @Override
    protected void applyItemTransform(View view, float scalePercent) {
        // computeScale subtracts baseOffset again, so the scale depends only on the absolute value
        // of scalePercent. Alpha is computed from the raw value.
        view.setScaleX(computeScale(baseOffset + scalePercent));
        view.setScaleY(computeScale(baseOffset + scalePercent));
        view.setAlpha(computeAlpha(scalePercent));
    }

    /**
     * 获取当前偏移量的缩放值
     */
    private float computeScale(float x) {
        x = Math.abs(x - baseOffset);
        if (x - itemSize > 0) {
            x = itemSize;
        }
        // For example, with itemSize 100 and scaleReduction 0.8, x=50 gives 1 - 0.5*0.2 = 0.9. Any
        // distance of 100 or more is clamped to give 0.8.
        return 1 - x / itemSize * (1 - scaleReduction);
    }

    /**
     * 获取当前偏移量的alpha值
     */
    private float computeAlpha(float x) {
        x = Math.abs(x);
        // The value moves linearly from startAlpha at 0 to endAlpha at fadeRange. For example,
        // start 1, end 0.4, fadeRange 200 and x=100 give 0.7, and any distance at or past
        // fadeRange stays at endAlpha.
        float y = (endAlpha - startAlpha) / fadeRange * x + startAlpha;
        if (x >= fadeRange) {
            y = endAlpha;
        }
        return y;
    }

    protected GalleryLayoutManager() {
        // Only this package or subclasses can construct it, and null is passed to the superclass
        // constructor.
        super(null);
    }
}
