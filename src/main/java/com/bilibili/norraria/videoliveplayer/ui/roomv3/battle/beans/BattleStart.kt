/*
 * Maps the battle-start message and turns its absolute times into the two countdowns the room
 * needs. StartData holds the start, frozen and end times, the maximum vote gap and the vote
 * multiplier. The two computed properties compare these with the header timestamp on every access,
 * and when data is null they read each time as 0.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField
import kotlin.math.max

@Keep
class BattleStart {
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
    var data: StartData? = null

    /**
     * PK进行计时初始化值(单位：秒)
     * */
    val battleCountDownTimer: Int
        get() = ((data?.battleFrozenTime ?: 0) - max(currentTimestamp, data?.battleStartTime ?: 0)).toInt()

    /**
     * PK终极一打冻结计时初始化值(单位：秒)
     * */
    val frozenCountDownTimer: Int
        get() = ((data?.battleEndTime ?: 0) - (data?.battleFrozenTime ?: 0)).toInt()


    @Keep
    class StartData {

        // When the header timestamp is later than this value, the battle countdown starts from the
        // timestamp instead, which shortens it.
        @JSONField(name = "pk_start_time")
        @JvmField
        var battleStartTime: Long = 0

        @JSONField(name = "pk_end_time")
        @JvmField
        var battleEndTime: Long = 0

        // Splits the battle into two phases: battleCountDownTimer runs from max(timestamp, start)
        // up to this time, and frozenCountDownTimer runs from here to pk_end_time. With start
        // 1000, timestamp 1100, frozen 1300 and end 1360, they give 200 and 60; the Long results
        // are narrowed with toInt.
        @JSONField(name = "pk_frozen_time")
        @JvmField
        var battleFrozenTime: Long = 0

        @JSONField(name = "final_hit_votes")
        @JvmField
        var maxDifferenceValue: Long = 0

        // Float multiplier read as-is, and 0 when the key is absent.
        @JSONField(name = "pk_votes_add")
        @JvmField
        var votesAddRate: Float = 0f

        @JSONField(name = "pk_votes_type")
        @JvmField
        var votesType: Int = 0

        @JSONField(name = "pk_votes_name")
        @JvmField
        var votesName: String = ""

    }
}
