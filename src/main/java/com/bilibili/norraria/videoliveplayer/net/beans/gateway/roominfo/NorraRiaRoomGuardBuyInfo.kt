package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardLottery

/**
 * The room's governors, as the room page shows their avatars: each one until its end time
 * (seconds), and how long a new purchase adds (duration, seconds).
 */
@Keep
class NorraRiaRoomGuardBuyInfo {
    @JvmField
    @JSONField(name = "list")
    var guardList: ArrayList<Guard>? = null

    @JvmField
    @JSONField(name = "duration")
    var duration: Long = 0

    @Keep
    class Guard {
        @JvmField
        @JSONField(name = "uid")
        var uid: Long = 0

        @JvmField
        @JSONField(name = "face")
        var face: String? = null

        @JvmField
        @JSONField(name = "is_open")
        var isOpen: Boolean = false

        @JvmField
        @JSONField(name = "end_time")
        var endTime: Long = 0
    }

    companion object {
        /** The avatar of a governor whose lottery the room just heard of: open, its end time unset. */
        @JvmStatic
        fun copyFrom(lottery: NorraRiaGuardLottery): Guard = Guard().apply {
            uid = lottery.mSender.mUid
            face = lottery.mSender.mFace
            isOpen = true
        }
    }
}
