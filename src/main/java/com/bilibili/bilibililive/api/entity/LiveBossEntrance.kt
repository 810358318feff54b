/*
 * Maps an entrance's status, text, link and icon from JSON through fastjson, with @Keep.
 */
package com.bilibili.bilibililive.api.entity

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class LiveBossEntrance {
    @JSONField(name = "status")
    var status: Int? = 0

    @JSONField(name = "text")
    var text: String? = ""

    @JSONField(name = "url")
    var url: String? = ""

    @JSONField(name = "icon")
    var iconUrl: String? = ""

    /**
     * True only when status equals 1. A null status returns false.
     */
    fun isShowEntrance():Boolean{
        status?.let {
            return it == 1
        }
        return false
    }
}
