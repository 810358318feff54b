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
    /** The room's own voice link switch (1 on), beside the site's root switch. */
    @JvmField
    @JSONField(name = "room_status")
    var roomStatus: Int = 0

    fun roomVoiceStatusIsOpen() = roomStatus == 1

    /** A guest is on the link (status 1); 0 once the link ends. */
    fun voiceIng() = status == 1
}
