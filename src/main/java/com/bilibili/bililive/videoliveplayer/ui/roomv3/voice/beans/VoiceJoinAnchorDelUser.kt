package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans

import com.alibaba.fastjson.annotation.JSONField

/**
 * The anchor removed a user from the voice link's list (VOICE_JOIN_ANCHOR_DEAL_USER), with the toast to show.
 */
class VoiceJoinAnchorDelUser {
    @JvmField
    @JSONField(name = "room_id")
    var roomId: Long = 0

    @JvmField
    @JSONField(name = "uid")
    var uid: Long = 0

    @JvmField
    @JSONField(name = "toast")
    var toast: String? = null
}
