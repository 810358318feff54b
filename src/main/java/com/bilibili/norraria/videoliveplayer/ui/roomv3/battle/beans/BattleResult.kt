/*
 * Types the header like the other battle messages but keeps data as a raw fastjson JSONObject, so
 * each reader picks out the keys it needs.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.battle.beans

import android.support.annotation.Keep

import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.annotation.JSONField

import kotlin.jvm.JvmField

@Keep
class BattleResult {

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

    /**
     * Null when the message has no data object.
     */
    @JSONField(name = "data")
    @JvmField
    var dataStr: JSONObject? = null
}
