package com.bilibili.bplus.followingcard.helper

import com.facebook.drawee.drawable.ScalingUtils

/**
 * 瀑布流图片比例计算类
 * */
object WaterFallPicCalculator {

    private var minRatio = 0.5625f

    private var maxRatio = 2.5f

    private var defaultRatio = 1.0f

    fun getDefaultRatio(): Float {
        return defaultRatio
    }

    /**
     * Example: 1000x200 gives 5.0, clamped to 2.5 with h_3; zero or negative sizes give
     * defaultRatio with b_10.
     */
    fun computePicResult(width: Int, height: Int): WaterFallPicResult {

        var ratio = defaultRatio
        var scaleType = ScalingUtils.ScaleType.b_10

        if (width > 0 && height > 0) {
            ratio = width * 1f / height

            // Ratio is width / height; only values outside minRatio..maxRatio switch to h_3.
            if (ratio > maxRatio) {

                ratio = maxRatio
                scaleType = ScalingUtils.ScaleType.h_3

            } else if (ratio < minRatio) {

                ratio = minRatio
                scaleType = ScalingUtils.ScaleType.h_3

            } else {

                scaleType = ScalingUtils.ScaleType.b_10
            }
        }

        return WaterFallPicResult(ratio, scaleType)
    }

}
