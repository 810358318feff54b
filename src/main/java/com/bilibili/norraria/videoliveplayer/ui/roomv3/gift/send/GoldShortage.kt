package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.send

/**
 * @Description 余额不足数据
 */
class GoldShortage(val message: String, val needGold: Long)
