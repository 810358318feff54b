package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send

/**
 * @Description The location
 */
class GiftSendLocation(val currentGiftId: Long, val location: IntArray)
