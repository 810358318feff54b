/*
 * Rewrites a request as a copy with one User-Agent, either the supplied agent or one built from
 * the app channel, plus a Referer. Unlike the header provider, the Referer uses clientID exactly
 * as given, not a composed id.
 */
package com.bilibili.lib.fasthybrid.ability.network

import android.text.TextUtils
import app.player.ResponseTransformer
import com.bilibili.api.BiliConfig
import okhttp3.Request

class UserAgentInterceptor(private val clientID: String, private val userAgent: String?) : ResponseTransformer{
    override fun transform(origin: Request): Request {
        // OkHttp requests are immutable, so headers go on a builder copied from origin and a new
        // request is returned.
        val newBuilder = origin.newBuilder()
        addHeaders(newBuilder)
        return newBuilder.build()
    }

    protected fun addHeaders(builder: Request.Builder) {

        // Removing first leaves exactly one User-Agent, since addHeader appends.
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
        builder.addHeader("Referer", "https://miniapp.bilibili.com/$clientID/")
    }
}
