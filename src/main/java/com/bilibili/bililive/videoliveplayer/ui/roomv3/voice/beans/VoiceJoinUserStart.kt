package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans

import com.alibaba.fastjson.annotation.JSONField

/**
 * A pick (VOICE_JOIN_USER_START): the user picked for the voice link and the channel to join.
 */
class VoiceJoinUserStart {
    @JvmField
    @JSONField(name = "room_id")
    var roomId: Long = 0

    @JvmField
    @JSONField(name = "uid")
    var uid: Long = 0

    @JvmField
    @JSONField(name = "channel")
    var channel: String? = null
}
