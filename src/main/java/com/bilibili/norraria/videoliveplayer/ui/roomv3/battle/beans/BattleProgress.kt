/*
 * Carries a battle progress message: the header fields plus a ProgressData with two MatcherInfo
 * entries, one per anchor, each holding a room id, vote count and the top user's name and uid.
 * Unlike the end message, these entries carry best_uid rather than winner_type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class BattleProgress {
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
    var data: ProgressData? = null

    @Keep
    class ProgressData {
        // 主播A信息
        @JSONField(name = "init_info")
        @JvmField
        var initInfo: MatcherInfo? = null

        // 主播B信息
        @JSONField(name = "match_info")
        @JvmField
        var matcherInfo: MatcherInfo? = null
    }

    /**
     * Declared directly inside BattleProgress, not inside ProgressData, so it is referenced as
     * BattleProgress.MatcherInfo.
     */
    @Keep
    class MatcherInfo {
        @JSONField(name = "room_id")
        @JvmField
        var roomId: Long = 0

        /**
         * Read from "votes", and 0 when that key is missing.
         */
        @JSONField(name = "votes")
        @JvmField
        var voteCount: Long = 0

        @JSONField(name = "best_uname")
        @JvmField
        var bestUName: String = ""

        @JSONField(name = "best_uid")
        @JvmField
        var bestUId: Long = 0
    }
}
