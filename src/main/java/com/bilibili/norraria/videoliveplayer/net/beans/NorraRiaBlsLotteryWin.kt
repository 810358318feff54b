/*
 * Holds the room, aid and delay values of a lottery-win payload read by fastjson, each 0 when
 * absent; toString prints all three, with aid first.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

class NorraRiaBlsLotteryWin {
    @JvmField
    @JSONField(name = "room_id")
    var roomId = 0

    @JvmField
    @JSONField(name = "aid")
    var aid = 0

    @JvmField
    @JSONField(name = "delay")
    var delay = 0

    override fun toString(): String {
        return "aid:" + aid +
                ", roomId:" + roomId +
                ", delay:" + delay
    }
}
