/*
 * Holds a score card's times and ids as fastjson reads them from JSON. Keys that are absent leave
 * their fields at 0.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class NorraRiaRoomScoreCard {

    @JSONField(name = "end_time")
    @JvmField
    var endTime: Long = 0

    @JSONField(name = "gift_id")
    @JvmField
    var giftId: Int = 0

    @JSONField(name = "id")
    @JvmField
    var id: Int = 0

    @JSONField(name = "now_time")
    @JvmField
    var nowTime: Long = 0

    /**
     * The JSON keys ruid and uid land in rUId and uId, which differ from the keys in case.
     */
    @JSONField(name = "ruid")
    @JvmField
    var rUId: Long = 0

    @JSONField(name = "start_time")
    @JvmField
    var startTime: Long = 0

    @JSONField(name = "uid")
    @JvmField
    var uId: Long = 0
}
