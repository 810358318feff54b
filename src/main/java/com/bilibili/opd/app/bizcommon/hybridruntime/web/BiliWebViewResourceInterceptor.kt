/*
 * Handles BiliWebView navigations and resource requests through a BiliResourceResolver.
 * shouldOverrideUrlLoading stores each navigated URL in currentUrl, asks the resolver for a rule
 * and reloads the view at the rewritten URL when the rewrite differs. shouldInterceptRequest
 * passes the stored currentUrl to the resolver's file lookup, so the lookup sees the page URL only
 * after a navigation has passed through here.
 */
package com.bilibili.opd.app.bizcommon.hybridruntime.web

import android.net.Uri
import android.os.SystemClock
import android.util.Log
import com.bilibili.app.comm.hybrid.BiliWebView
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse

class BiliWebViewResourceInterceptor @JvmOverloads constructor(private val resolver: BiliResourceResolver = DefaultBiliResourceResolver) :
    BiliWebViewInterceptor  {

    companion object {
        private val corsHeaders = mapOf(
            "Access-Control-Allow-Credentials" to "true",
            "Access-Control-Allow-Headers" to "Origin,No-Cache,X-Requested-With,If-Modified-Since,Pragma,Last-Modified,Cache-Control,Expires,Content-Type,Access-Control-Allow-Credentials",
            "Timing-Allow-Origin" to "*"
        )
    }

    private val TAG = "ModResourceInterceptor"

    private var currentUrl: String? = null

    private val requestedUrls = mutableListOf<String>()
    fun getRequestedUrls(): List<String> {
        return requestedUrls
    }

    override fun shouldInterceptRequest(
        view: BiliWebView,
        url: Uri,
        headers: Map<String, String>?
    ): InterceptedResponse? {
        SystemClock.elapsedRealtime()
        try {
            // When view.context is null the lookup is skipped, and any resolver exception is only
            // logged, so the request itself never fails here.
            if (view.context != null) {
                // the resolved file is not served; the original resource is always requested
                resolver.resolveLocalFile(view.context!!.applicationContext, url, currentUrl)
            }
        } catch (e: Exception) {
            Log.w(TAG, "error getting local file of \"$url\"", e)
        }
        Log.d(TAG, "request original \"$url\" ...")
        return null
    }

    override fun shouldOverrideUrlLoading(view: BiliWebView, url: String): Boolean {
        currentUrl = url
        val rule = resolver.resolveRule(url) ?: return false
        // Schemeless rules are not rewritten, so their navigation continues unchanged.
        if (!rule.isSchemeless()) {
            // maybe rule been matched current url and has a redirect target
            val newUrl = rule.rewrite(url)
            // An equal URL means the rule gave no effective redirect, for example a prefix rule,
            // so returning false lets the WebView load the URL itself.
            if (newUrl != url) {
                view.loadUrl(newUrl)
                Log.i(TAG, "[interceptor] redirect $url\n => $newUrl")
                return true
            }
        }
        return false
    }
}
