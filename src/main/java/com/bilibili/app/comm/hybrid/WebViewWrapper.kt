/*
 * Declares the operations BiliWebView needs from an underlying engine view, so the same calls can
 * be served by either the system or the Tencent web view. Clients, the interceptor and the owning
 * BiliWebView are passed in through setters.
 */
package com.bilibili.app.comm.hybrid

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewParent
import com.bilibili.app.comm.bh.interfaces.DownloadCallback
import com.bilibili.app.comm.bh.interfaces.ResultCallback
import com.bilibili.app.comm.bh.interfaces.WebViewCallback

/**
 * Common interface of the system and Tencent web views wrapped by [BiliWebView].
 */
interface WebViewWrapper {
    fun getParent(): ViewParent?

    fun evaluateJavascript(js: String?)

    /**
     * Unlike evaluateJavascript, takes a callback that receives the script result as a string.
     */
    fun evaluateJavascriptWithCallback(js: String?, callback: ResultCallback<String>?)

    fun addJavascriptInterface(obj: Any?, interfaceName: String?)

    fun setDownloadListener(listener: DownloadCallback?)

    fun canGoBack(): Boolean

    fun goBack()

    fun getBiliWebSettings(): BiliWebSettings

    /**
     * Returns the engine's own settings object typed as Any, so callers must check its class.
     * getBiliWebSettings gives the engine-neutral form.
     */
    fun getWebSettings(): Any?

    fun destroy()

    fun clearHistory()

    @Deprecated(
            message = "This method is prone to inaccuracy due to race conditions",
            replaceWith = ReplaceWith("{@link WebViewClient#onScaleChanged")
    )
    fun getScale(): Float

    fun setTag(key: Int, tag: Any?)

    fun getTag(key: Int): Any?

    fun getOriginalUrl(): String?

    fun getUrl(): String?

    fun getProgress(): Int

    fun getContentHeight(): Int

    fun getTitle(): String?

    fun getFavicon(): Bitmap?

    fun getBiliHitTestResult(): BiliWebView.HitTestResult?

    fun loadUrl(url: String)

    /**
     * Overload that also takes extra HTTP headers; the map may be null.
     */
    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?)

    fun post(action: Runnable?): Boolean

    fun setInitialScale(scaleInPercent: Int)

    fun removeAllViews()

    fun setDebuggable(isDebuggable: Boolean)

    fun setWebViewCallbackClient(callbackClient: WebViewCallback)

    fun setWebViewClient(client: BiliWebViewClient?)

    fun setWebViewInterceptor(interceptor: WebViewInterceptor2?)

    fun setBiliWebView(webView: BiliWebView)

    fun setWebChromeClient(client: BiliWebChromeClient?)

    fun reload()

    fun removeJavascriptInterface(name: String?)

    fun getContext(): Context?

    fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, failUrl: String?)
}
