package com.bilibili.bililive.videoliveplayer.ui.roomv3.skin

/**
 * 皮肤：记录状态
 */
data class SkinItemStatus(
    val url: String,
    val skinStatus: Int
)
