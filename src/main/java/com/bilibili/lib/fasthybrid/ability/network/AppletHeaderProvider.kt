package com.bilibili.lib.fasthybrid.ability.network

import android.text.TextUtils
import com.bilibili.api.BiliConfig
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.provider.WebHeaderInterceptor
import com.bilibili.lib.fasthybrid.HybridEnv.AppIdUtils
import okhttp3.Request

class AppletHeaderProvider(private val clientID: String, private val userAgent: String?) :
    WebHeaderInterceptor() {

    //将首字符大写
    private fun String.capitalizeFirst():String
        =if(this.isNotEmpty() && this[0].isLowerCase()) this.replaceRange(0, 1, this[0].uppercaseChar().toString()) else this

    override fun addHeaders(builder: Request.Builder) {
        super.addHeaders(builder)
        val parseClientId = AppIdUtils.parseClientId(clientID)
        val vAppId = parseClientId.vAppID
        val appId = parseClientId.appIDWithoutBuild
        val buildTypeStr = parseClientId.buildType
        val accessKey = PassportManager.getAccessKey()
        // Sent as an empty value when accessKey is null.
        builder.addHeader("Access-Key", accessKey ?: "")
        builder.addHeader("APPLET-SDK-VERSION", "2.4.0")
        // header() replaces any existing value, unlike addHeader().
        builder.header("APPLET-BUILD-TYPE", AppIdUtils.buildTypeLevel(buildTypeStr).toString())
        val _clientId = AppIdUtils.composeAppId(appId, vAppId).apply {
            builder.header("APPLET-ID", this)
        }
        // addHeader appends, so any User-Agent already set, including by super.addHeaders, is
        // cleared first to leave exactly one.
        builder.removeHeader("User-Agent")
        if (userAgent.isNullOrEmpty()) {
            val channel = BiliConfig.getChannel()
            if (!TextUtils.isEmpty(channel)) {
                builder.addHeader("User-Agent", channel + " BiliSmallApp/2.4.0")
            } else {
                builder.addHeader("User-Agent", "BiliSmallApp/2.4.0")
            }
        } else {
            builder.addHeader("User-Agent", userAgent)
        }
        builder.addHeader("Referer", "https://miniapp.bilibili.com/$_clientId/")

        val headers = mutableMapOf<String, String?>()
        super.addParams(headers)
        // Null values are skipped. Keys become header names: "mobi_app" gives "Mobi-App", "build"
        // gives "Build".
        headers.forEach { (t, u) ->
            u?.apply {
                var keyForHeader = ""
                //将_ 后面的每一个字符串首字母大写，并以 - 连接
                if(t.contains("_")){
                    t.split("_").run{
                        keyForHeader = this.joinToString("-") { it.capitalizeFirst() }
                    }
                }else{
                    keyForHeader = t.capitalizeFirst()
                }
                builder.addHeader(keyForHeader, this)
            }
        }


    }

    /**
     * Params from super go into a fresh map that is then dropped, so the caller's map stays
     * unfilled; addHeaders sends them as headers instead.
     */
    override fun addParams(params: MutableMap<String, String>) {
        super.addParams(mutableMapOf())
    }
}
