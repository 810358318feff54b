/*
 * Open base for heartbeat responses: fastjson fills the timestamp, the interval, the secret key
 * and the secret rule array, and the enter-room subclass adds more fields.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import com.alibaba.fastjson.annotation.JSONField
import java.util.Arrays

open class NorraRiaHeartBeatInRoom {

    @JSONField(name = "timestamp")
    var timestamp: Long = 0 // 当前时间戳

    @JSONField(name = "heartbeat_interval")
    var heartbeatInterval: Int = 0 // 心跳包间隔时间

    @JSONField(name = "secret_key")
    var secretKey: String = ""

    @JSONField(name = "secret_rule")
    var secretRule: IntArray = intArrayOf()

    /**
     * Arrays.toString prints the rule values, since an IntArray's own toString shows only its type
     * and hash.
     */
    override fun toString(): String {
        return "NorraRiaHeartBeatInRoom(timestamp=$timestamp, heartbeatInterval=$heartbeatInterval, secretKey='$secretKey', secretRule=${Arrays.toString(secretRule)})"
    }
}
