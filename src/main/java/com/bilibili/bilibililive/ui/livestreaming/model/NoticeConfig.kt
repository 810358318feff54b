package com.bilibili.bilibililive.ui.livestreaming.model

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField

/**
 * How a full-screen or half-screen notice is shown: its background, plain and highlighted text
 * colours ("#RRGGBB"), the icons before and after the text, and how many seconds it stays.
 */
@Keep
class NoticeConfig {
    @JSONField(name = "background")
    @JvmField
    var bgColor: String? = null
    @JSONField(name = "color")
    @JvmField
    var normalColor: String? = null
    @JSONField(name = "highlight")
    @JvmField
    var highlightColor: String? = null
    @JSONField(name = "head_icon")
    @JvmField
    var headIcon: String? = null
    @JSONField(name = "tail_icon")
    @JvmField
    var tailIcon: String? = null
    @JSONField(name = "time")
    @JvmField
    var duration: Int = 0
}
