/*
 * Maps the vote-multiplier message, which carries only cmd and data, with no timestamp, status or
 * battle id.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class BattleVoteAdd {
    @JSONField(name = "cmd")
    @JvmField
    var cmd: String = ""

    @JSONField(name = "data")
    @JvmField
    var data: VoteAdd? = null

    @Keep
    class VoteAdd {
        @JSONField(name = "pk_votes_add")
        @JvmField
        var addRate: Float = 0f

        /**
         * Defaults to 2 when the message omits "type".
         */
        @JSONField(name = "type")
        @JvmField
        var type: Int = 2

        @JSONField(name = "pk_votes_name")
        @JvmField
        var votesName: String = ""
    }
}
