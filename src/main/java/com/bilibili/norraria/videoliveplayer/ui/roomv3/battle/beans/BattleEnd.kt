/*
 * Holds the end-of-battle message: the same header fields plus an EndData with a countdown and one
 * MatchInfo for each of the two anchors. Both MatchInfo entries are nullable, and every scalar
 * inside them falls back to 0 or an empty string when its key is missing.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class BattleEnd {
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
    var data: EndData? = null

    @Keep
    class EndData {
        /**
         * Read from the "timer" key and left at 0 when it is absent.
         */
        @JSONField(name = "timer")
        @JvmField
        var countDownTimerSecond: Int = 0

        // 主播A信息
        @JSONField(name = "init_info")
        @JvmField
        var initInfo: MatchInfo? = null

        // 主播B信息
        @JSONField(name = "match_info")
        @JvmField
        var matchInfo: MatchInfo? = null

        @Keep
        class MatchInfo {
            @JSONField(name = "room_id")
            @JvmField
            var roomId: Long = 0

            @JSONField(name = "votes")
            @JvmField
            var votesCount: Long = 0

            /**
             * Kept as a raw int, since no constants for its values are defined here.
             */
            @JSONField(name = "winner_type")
            @JvmField
            var winnerType: Int = 0

            @JSONField(name = "best_uname")
            @JvmField
            var bestUser: String = ""
        }
    }
}
