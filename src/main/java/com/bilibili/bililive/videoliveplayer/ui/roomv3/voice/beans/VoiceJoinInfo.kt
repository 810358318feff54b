package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans

import com.alibaba.fastjson.annotation.JSONField

/**
 * The voice link's current guest, as the room's VOICE_JOIN_STATUS message gives it (times in seconds).
 */
class VoiceJoinInfo {
    @JvmField
    @JSONField(name = "room_id")
    var roomId: Long = 0

    @JvmField
    @JSONField(name = "uid")
    var uid: Long = 0

    @JvmField
    @JSONField(name = "user_name")
    var userName: String? = null

    @JvmField
    @JSONField(name = "head_pic")
    var headPic: String? = null

    @JvmField
    @JSONField(name = "guard")
    var guard: Int = 0

    @JvmField
    @JSONField(name = "start_at")
    var startAt: Long = 0

    @JvmField
    @JSONField(name = "current_time")
    var currentTime: Long = 0

    @JvmField
    @JSONField(name = "status")
    var status: Int = 0
}
