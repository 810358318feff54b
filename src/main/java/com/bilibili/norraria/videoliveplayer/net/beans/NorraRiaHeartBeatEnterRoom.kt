/*
 * Extends the in-room heartbeat response with a patch status, which stays 2 when the JSON omits
 * it, and the reason list from the JSON key "reason". toString repeats the parent's fields itself.
 */
package com.bilibili.norraria.videoliveplayer.net.beans

import com.alibaba.fastjson.annotation.JSONField
import java.util.Arrays

class NorraRiaHeartBeatEnterRoom: NorraRiaHeartBeatInRoom() {
    @JSONField(name = "patch_status")
    var patchStatus: Int = 2

    @JSONField(name = "reason")
    var reasons: ArrayList<String> = arrayListOf()

    override fun toString(): String {
        return "NorraRiaHeartBeatEnterRoom(timestamp=$timestamp, heartbeatInterval=$heartbeatInterval, secretKey='$secretKey', secretRule=${Arrays.toString(secretRule)}, patchStatus=$patchStatus, reason='$reasons')"
    }
}
