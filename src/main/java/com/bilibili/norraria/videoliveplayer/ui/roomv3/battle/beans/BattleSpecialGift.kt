/*
 * Maps a special-gift message: the header fields plus a SpecialGift naming the room, the sender,
 * the gift, its kind and how many crits it resists. The two methods classify the gift by its type
 * field, which fastjson sets from the "type" key.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class BattleSpecialGift {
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
    var data: SpecialGift? = null

    @Keep
    class SpecialGift {
        @JSONField(name = "room_id")
        @JvmField
        var roomId: Long = 0

        @JSONField(name = "send_uid")
        @JvmField
        var sendUId: Long = 0

        @JSONField(name = "send_uname")
        @JvmField
        var senderUName: String = ""

        // 1免疫 2反爆衰
        @JSONField(name = "type")
        @JvmField
        var type: Int = 1

        @JSONField(name = "gift_id")
        @JvmField
        var giftId: Int = 0

        @JSONField(name = "gift_name")
        @JvmField
        var giftName: String = ""

        // 抵消爆衰数
        @JSONField(name = "resist_crit_num")
        @JvmField
        var resistCirtNum: String = ""

        /**
         * Free-form text read from gift_msg, and empty when the key is absent.
         */
        @JSONField(name = "gift_msg")
        @JvmField
        var giftMsg: String = ""

        /**
         * Also true when the message omits "type", because the field defaults to 1.
         */
        fun isImmuGift() : Boolean {
            return type == 1
        }

        /**
         * Only an explicit type of 2 selects this, and any value other than 1 or 2 makes both
         * checks false.
         */
        fun isAntiCritGift() : Boolean {
            return type == 2
        }
    }
}
