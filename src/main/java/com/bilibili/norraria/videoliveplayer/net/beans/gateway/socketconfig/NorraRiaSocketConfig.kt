/*
 * Holds the socket setup read from JSON: a list of host and port pairs, refresh settings, a
 * maximum delay and a token. These properties lack @JvmField, so fastjson sets them through their
 * setters, and any key that is absent keeps the default shown.
 */
package com.bilibili.norraria.videoliveplayer.net.beans.gateway.socketconfig

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class NorraRiaSocketConfig {

    // 弹幕服务的服务器地址
    @JSONField(name = "ip_list")
    var serverList: List<DanmuHostPort>? = null
    @JSONField(name = "refresh_row_factor")
    var refreshRowFactor: Float = 0.125f
    @JSONField(name = "refresh_rate")
    var refreshRate: Long = 100
    // 最大延迟时间
    @JSONField(name = "max_delay")
    var maxDelay: Long = 5000

    @JSONField(name = "token")
    var token: String = ""

    @Keep
    class DanmuHostPort {
        @JSONField(name = "host")
        var host: String = ""
        @JSONField(name = "port")
        var port: Int = 2243
    }
}
