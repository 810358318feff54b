package com.bilibili.opd.app.bizcommon.hybridruntime.web

import android.net.Uri
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * interface representing WebView events that are intercepted by hybrid runtime,
 * i.e. [WebViewClient.shouldInterceptRequest] and [WebViewClient.shouldOverrideUrlLoading].
 */
interface WebViewInterceptor {
    /**
     * Null lets the WebView load normally. The headers map may be null. Returning true from
     * shouldOverrideUrlLoading means the load was handled here.
     */
    fun shouldInterceptRequest(view: WebView, uri: Uri, headers: Map<String, String>?): WebResourceResponse?
    fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean
}
