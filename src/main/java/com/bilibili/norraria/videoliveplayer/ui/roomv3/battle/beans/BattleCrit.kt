/*
 * Maps one crit message from the live server, which fastjson parses through the @JSONField names,
 * into header fields (cmd, timestamp, status and battle id) plus a nested Crit payload. @Keep
 * keeps the classes and fields through code shrinking so reflective parsing still finds them, and
 * @JvmField exposes them as plain public fields.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class BattleCrit {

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
    var crit: Crit? = null

    @Keep
    class Crit {

        // 接收爆衰的房间id
        @JSONField(name = "accept_crit_room_id")
        @JvmField
        var acceptCritRoomId: Long = 0

        // 送礼人id
        @JSONField(name = "send_uid")
        @JvmField
        var senderUid: Long = 0

        // 送礼人UName
        @JSONField(name = "send_uname")
        @JvmField
        var senderUName: String = ""

        @JSONField(name = "gift_id")
        @JvmField
        var giftId: Int = 0

        @JSONField(name = "gift_num")
        @JvmField
        var giftNum: Int = 0

        // 爆衰数量
        @JSONField(name = "crit_num")
        @JvmField
        var critNum: Int = 0

        // 票数名
        @JSONField(name = "pk_votes_name")
        @JvmField
        var pkVotesName: String = ""

        /**
         * True for any room other than the receiving one: acceptCritRoomId 5 with roomId 7 gives
         * true, and 5 with 5 gives false. A missing key leaves acceptCritRoomId at 0.
         */
        fun isNotMyRoom(roomId: Long): Boolean {
            return roomId != acceptCritRoomId
        }
    }
}
