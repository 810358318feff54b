/*
 * Maps the status-switch message: the header fields plus a SwitchData with a countdown and the
 * room ids on both sides of a final hit. Each SwitchData field defaults to 0 when its key is
 * missing.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class BattleStateSwitch {
    @JSONField(name = "cmd")
    @JvmField
    var cmd: String = ""

    @JSONField(name = "timestamp")
    @JvmField
    var currentTimestamp: Long = 0

    @JSONField(name = "pk_status")
    @JvmField
    var battleStatus: Int = 0

    @JSONField(name = "pk_id")
    @JvmField
    var battleId: Long = -1

    @JSONField(name = "data")
    @JvmField
    var data: SwitchData? = null

    @Keep
    class SwitchData {
        @JSONField(name = "timer")
        @JvmField
        var countDownTimerSecond: Int = 0

        /**
         * 0 when final_hit_room_id is absent, and beFinalHitRoomId behaves the same way.
         */
        @JSONField(name = "final_hit_room_id")
        @JvmField
        var finalHitRoomId: Long = 0

        @JSONField(name = "be_final_hit_room_id")
        @JvmField
        var beFinalHitRoomId: Long = 0
    }
}
