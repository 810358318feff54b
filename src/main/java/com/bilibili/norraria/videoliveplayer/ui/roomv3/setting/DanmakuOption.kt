/*
 * Pairs a danmaku player option name with a string key and a float value; only the value can
 * change after it is built.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import tv.danmaku.videoplayer.core.danmaku.IDanmakuPlayer

class DanmakuOption(optionName: IDanmakuPlayer.DanmakuOptionName, optionValue: Float, prefKeyNam: String) {
    val optionName: IDanmakuPlayer.DanmakuOptionName = optionName
    val prefKeyName: String = prefKeyNam
    var optionValue: Float = optionValue
}
