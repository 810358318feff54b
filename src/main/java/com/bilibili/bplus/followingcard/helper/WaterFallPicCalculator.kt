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
     * Example: 1000x200 gives 5.0, clamped to 2.5 with CENTER_CROP; zero or negative sizes
     * give defaultRatio with FIT_XY.
     */
    fun computePicResult(width: Int, height: Int): WaterFallPicResult {

        var ratio = defaultRatio
        var scaleType = ScalingUtils.ScaleType.FIT_XY

        if (width > 0 && height > 0) {
            ratio = width * 1f / height

            // Ratio is width / height; only values outside minRatio..maxRatio switch to CENTER_CROP.
            if (ratio > maxRatio) {

                ratio = maxRatio
                scaleType = ScalingUtils.ScaleType.CENTER_CROP

            } else if (ratio < minRatio) {

                ratio = minRatio
                scaleType = ScalingUtils.ScaleType.CENTER_CROP

            } else {

                scaleType = ScalingUtils.ScaleType.FIT_XY
            }
        }

        return WaterFallPicResult(ratio, scaleType)
    }

}
