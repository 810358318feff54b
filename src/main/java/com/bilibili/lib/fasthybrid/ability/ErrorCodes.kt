/*
 * Turns a failure into an integer code for the hybrid bridge: network and TLS exceptions get fixed
 * negative codes, while HTTP and API errors pass their own code through.
 */
package com.bilibili.lib.fasthybrid.ability

import com.bilibili.api.BiliApiException
import retrofit2.HttpException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLProtocolException
import kotlin.jvm.JvmStatic

object ErrorCodes {

    @JvmStatic
    fun toErrorCode(t: Throwable): Int {
        // The branches are checked top to bottom and the first match wins; an HttpException for a
        // 404 response yields 404, and anything unmatched yields 100.
        return when {
            t is TimeoutException || t is SocketTimeoutException -> -1001
            t is SSLProtocolException || t is SSLHandshakeException -> -1200
            t is UnknownHostException -> -1000
            t is SocketException || t is ConnectException -> -1009
            t is HttpException -> t.code()
            t is BiliApiException -> t.mCode
            else -> 100
        }
    }
}
