/*
 * Handles page-level events for a SmallAppWebView. It records load-finish timing and state, and it
 * limits local file loads to the WebView's rootPath. Both shouldInterceptRequest overloads lead
 * into interceptLocalUri, where null lets the WebView load normally and an empty response blocks
 * the load. The remaining overrides defer to the base class.
 */
package com.bilibili.lib.fasthybrid.runtime.render.x5

import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import app.player.TimeLog
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.normalizePath
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import java.io.File
import tv.danmaku.android.log.BLog

class SmallAppWebViewClient(private val webView: SmallAppWebView) : WebViewClient() {
    /**
     * Returning true tells the WebView not to handle key events itself.
     */
    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent?): Boolean {
        return true
    }

    /**
     * The time log keyed by this WebView's hashCode gets a "loadUrlOver" split, which is printed
     * and reported along with the user agent. An empty string stands in when the user agent is
     * null. Then currentState is set to 2.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        BLog.d("time_trace", "sa webview onPageFinished " + System.currentTimeMillis())
        val timemgr = TimeLog.TimeLogRegistry
        val timeLog = timemgr.getLog(webView.hashCode())
        timeLog.addSplit("loadUrlOver")
        timeLog.printSplits()
        SmallAppReporter.reportTimeLog("loadBaseResource",
                "createWebView",
                timeLog,
                kv = *arrayOf("ua", webView.settings.userAgentString ?: ""))
        webView.currentState = 2
    }

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest?, error: WebResourceError?) {
        super.onReceivedError(view, request, error)
    }

    override fun onLoadResource(view: WebView, url: String?) {
        super.onLoadResource(view, url)
    }

    override fun shouldInterceptRequest(view: WebView, url: String?): WebResourceResponse? {
        return if (url == null) {
            null
        } else {
            interceptLocalUri(Uri.parse(url))
        }
    }

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest?): WebResourceResponse? {
        return interceptLocalUri(request?.url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        return super.shouldOverrideUrlLoading(view, url)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
        return super.shouldOverrideUrlLoading(view, request)
    }

    /**
     * A null URI, a URI without a scheme, http, https and any other non-file scheme all return
     * null and load normally.
     */
    private fun interceptLocalUri(uri: Uri?): WebResourceResponse? {
        if (uri == null) return null
        val scheme = uri.scheme ?: return null
        return when (scheme) {
            "https" -> {
                null
            }
            "http" -> {
                null
            }
            "file" -> {
                // local files outside the app root path are answered with an empty response
                if (normalizePath(File(uri.path).absolutePath)?.startsWith(webView.rootPath!!.trimEnd('/') + "/") == true) {
                    null
                } else {
                    return WebResourceResponse("", "", null)
                }
            }
            else -> null
        }
    }
}
