package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage

/**
 * @Description  礼物包裹请求
 * 1. [reload] true:加载包裹数据
 */
class GiftPackageRequest(val giftPackage: NorraRiaPackage? = null, val reload: Boolean = false)
