/*
 * Identifies an ended lottery and its room, reading the JSON id into awardId. Both values stay 0
 * when a key is missing.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.lottery

import android.support.annotation.Keep
import com.alibaba.fastjson.annotation.JSONField
import kotlin.jvm.JvmField

@Keep
class LiveDanmakuLotteryEnd {
    @JvmField
    @JSONField(name = "id")
    var awardId: Long = 0

    @JvmField
    @JSONField(name = "room_id")
    var roomId: Long = 0
}
