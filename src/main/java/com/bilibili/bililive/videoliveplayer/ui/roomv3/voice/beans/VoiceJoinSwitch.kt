package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.beans

import com.alibaba.fastjson.annotation.JSONField

/**
 * The voice link switched on or off (VOICE_JOIN_SWITCH): for the whole site (root) and for this room.
 */
class VoiceJoinSwitch {
    @JvmField
    @JSONField(name = "room_id")
    var roomId: Long = 0

    @JvmField
    @JSONField(name = "root_status")
    var rootStatus: Int = 0

    @JvmField
    @JSONField(name = "room_status")
    var roomStatus: Int = 0
}
