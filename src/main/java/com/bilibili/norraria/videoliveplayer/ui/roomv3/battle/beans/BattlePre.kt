/*
 * Maps the pre-battle message: the header fields plus a PreData with a pre-start countdown, a room
 * id, user id, avatar URL, name and vote label. It also holds an optional end-win task of type
 * BattleTerminateWin, which fastjson parses as a nested object.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField
import com.bilibili.norraria.pkwidget.view.terminatetask.bean.BattleTerminateWin

import kotlin.jvm.JvmField

@Keep
class BattlePre {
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
    var data: PreData? = null

    @Keep
    class PreData {
        /**
         * Countdown read from pre_timer, and 0 when that key is missing.
         */
        @JSONField(name = "pre_timer")
        @JvmField
        var preCountDownTimerSecond: Int = 0

        @JSONField(name = "room_id")
        @JvmField
        var roomId: Long = 0

        @JSONField(name = "uid")
        @JvmField
        var uId: Long = 0

        @JSONField(name = "face")
        @JvmField
        var face: String = ""

        @JSONField(name = "uname")
        @JvmField
        var uName: String = ""

        @JSONField(name = "pk_votes_name")
        @JvmField
        var votesName: String = ""

        /**
         * Null when the message has no end_win_task object.
         */
        @JSONField(name = "end_win_task")
        @JvmField
        var terminateTask: BattleTerminateWin? = null
    }
}
