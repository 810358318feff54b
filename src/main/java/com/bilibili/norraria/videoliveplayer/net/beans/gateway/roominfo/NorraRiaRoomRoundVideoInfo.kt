/*
 * Holds one video entry for a room's rotation as fastjson fills it from snake_case JSON keys. A
 * key missing from the JSON leaves its field at zero or an empty string.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class NorraRiaRoomRoundVideoInfo {
    @JSONField(name = "aid")
    @JvmField
    var aid: Long = 0

    @JSONField(name = "cid")
    @JvmField
    var cid: Long = 0

    @JSONField(name = "pid")
    @JvmField
    var pid: Int = 0

    @JSONField(name = "play_time")
    @JvmField
    var playTime: Int = 0

    @JSONField(name = "sequence")
    @JvmField
    var sequence: Int = 0

    @JSONField(name = "title")
    @JvmField
    var title: String = ""

    @JSONField(name = "play_url")
    @JvmField
    var playUrl: String = ""
}
