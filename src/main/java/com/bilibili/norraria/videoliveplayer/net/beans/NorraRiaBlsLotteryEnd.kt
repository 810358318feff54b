/*
 * Holds the room and aid values of a lottery-end payload read by fastjson, each 0 when absent;
 * toString prints both as text.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

class NorraRiaBlsLotteryEnd {
    @JvmField
    @JSONField(name = "room_id")
    var roomId = 0

    @JvmField
    @JSONField(name = "aid")
    var aid = 0

    override fun toString(): String {
        return "aid:" + aid +
                ", roomId:" + roomId
    }
}
