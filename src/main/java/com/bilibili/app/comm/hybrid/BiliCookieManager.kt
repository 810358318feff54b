/*
 * Routes cookie operations for the app's web views through one shared instance to the Tencent X5
 * CookieManager. The one exception is third-party cookie settings for a system WebView, which go
 * to the Android CookieManager. The setter methods are synchronized on that single instance, so
 * concurrent setCookie and accept-setting calls run one at a time. Removal, flush and hasCookies
 * are not synchronized.
 */
package com.bilibili.app.comm.hybrid

import com.bilibili.app.comm.bh.interfaces.ResultCallback
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebView

class BiliCookieManager private constructor() {

    companion object {

        private val cookieManager: CookieManager = CookieManager.getInstance()

        @JvmStatic
        fun getCookieManager() = sharedInstance

        private val sharedInstance = BiliCookieManager()

    }

    /**
     * The cast needs the callback object to also be a Tencent ValueCallback; a null callback
     * passes through as null.
     */
    fun removeSessionCookies(result: ResultCallback<Boolean>?) =
            cookieManager.removeSessionCookies(result as ValueCallback<Boolean>?)

    fun removeAllCookies(result: ResultCallback<Boolean>?) =
            cookieManager.removeAllCookies(result as ValueCallback<Boolean>?)

    fun removeSessionCookie() = cookieManager.removeSessionCookie()

    fun removeAllCookie() = cookieManager.removeAllCookie()

    fun flush() = cookieManager.flush()

    @Synchronized
    fun setCookie(url: String?, value: String?) = setCookie(url, value, false)

    @Synchronized
    fun setCookie(url: String?, value: String?, expire: Boolean) =
            cookieManager.setCookie(url, value, expire)

    fun hasCookies() = cookieManager.hasCookies()

    @Synchronized
    fun setAcceptCookie(accept: Boolean) = cookieManager.setAcceptCookie(accept)

    @Synchronized
    fun setAcceptThirdPartyCookies2(view: BiliWebView, accept: Boolean) {
        val realView = view.getWebView()
        when (realView) {
            is WebView -> cookieManager.setAcceptThirdPartyCookies(realView, accept)
            is android.webkit.WebView -> android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(realView, accept)
        }
    }
}
