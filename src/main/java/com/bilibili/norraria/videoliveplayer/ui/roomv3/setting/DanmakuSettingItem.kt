/*
 * List row for a tunable danmaku option, carrying string resource ids, a min/max/step value range,
 * the option it edits and an event id.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.setting

import android.support.annotation.StringRes

class DanmakuSettingItem(
        type: Int,
        @StringRes val titleRes: Int, @StringRes val subtitleRes: Int, @StringRes val tipRes: Int, @StringRes val descRes: Int,
        val minValue: Float, val maxValue: Float, val stepValue: Float, val danmuOption: DanmakuOption, val reportEventId: String
) : SettingItem(type)
