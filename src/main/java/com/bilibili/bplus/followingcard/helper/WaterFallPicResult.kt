package com.bilibili.bplus.followingcard.helper

import com.facebook.drawee.drawable.ScalingUtils

/**
 * 瀑布流图片计算结果
 * @param radio 图片宽高比
 * @param scaleType 图片绘制样式
 * */
data class WaterFallPicResult(
        val radio: Float,
        val scaleType: ScalingUtils.ScaleType
)
