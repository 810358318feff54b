/*
 * Holds a voice-link end notice parsed by fastjson: when it happened, whose link ended, the reason
 * code and an optional toast text.
 */
package com.bilibili.bilibililive.ui.livestreaming.voicelink.model

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class LiveVoiceLinkEnd {
    @JSONField(name = "timestamps")
    @JvmField
    var timestamps: Long = 0

    @JSONField(name = "uid")
    @JvmField
    var uid: Long = 0

    /**
     * type为 0代表房管关闭连麦，type为1代表连麦下线
     */
    @JSONField(name = "type")
    @JvmField
    var endType: Int = 0

    /**
     * Null when the key is absent.
     */
    @JSONField(name = "toast")
    @JvmField
    var toast: String? = null
}
