/*
 * Extends the platform WebView so that an optional WebViewInterceptor can veto URL loads and sit
 * in front of the page's WebViewClient, and adds debug logging and a destroyed flag. Assigning
 * interceptor installs an InterceptingWebViewClient as the real client. Later setWebViewClient
 * calls hand the client to that wrapper instead of replacing it, so the interceptor has to be
 * assigned before the client. loadUrl records the URL for performance reporting, asks the
 * interceptor, and only then loads through loadUrlInternal. Debug output depends on a flag held in
 * WebDebugLog, which is shared by every instance.
 */
package com.bilibili.app.comm.hybrid

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bilibili.app.comm.bh.report.WebPerfReport

class BHWebView2 : WebView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * internal vars
     */
    private var interceptorClient: InterceptingWebViewClient? = null
    var interceptor: WebViewInterceptor? = null
        set(value) {
            field = value
            if (field != null) {
                interceptorClient = InterceptingWebViewClient(value!!)
                super.setWebViewClient(interceptorClient)
            }
        }

    /**
     * debuggable
     */
    var isDebuggable: Boolean
        get() = WebDebugLog.debugEnabled
        set(value) {
            WebDebugLog.debugEnabled = value
        }

    /**
     * destroy
     */
    var isDestroyed: Boolean = false
        private set

    fun setDestroy(destroyed: Boolean) {
        this.isDestroyed = destroyed
    }

    /**
     *  Rewrite some methods
     */
    override fun setWebViewClient(client: WebViewClient) {
        /**
         * we cache WebViewClient use InterceptingWebView enabled
         */
        if (interceptorClient is InterceptingWebViewClient) {
            // The wrapper keeps the client and stays installed itself, so interception keeps
            // working after a page sets its own client.
            interceptorClient!!.setClient(client)
        } else {
            super.setWebViewClient(client)
        }
    }

    override fun loadUrl(url: String) {
        // A blank URL skips the report, so the previous session's report is not closed and its
        // origin URL is kept.
        if (url.isNotBlank()) {
            WebPerfReport.getInstance().reportOnClose()
            WebPerfReport.getInstance().originUrl = url
        }
        // A true result from the interceptor means it handled the URL, and nothing is loaded here.
        if (interceptor == null || !interceptor!!.shouldOverrideUrlLoading(this, url)) {
            loadUrlInternal(url)
        }
    }

    internal fun loadUrlInternal(url: String) {
        super.loadUrl(url)
        if (isDebuggable) {
            WebDebugLog.debug("[webview] load url $url")
        }
    }

    override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
        super.onSizeChanged(w, h, ow, oh)
        if (isDebuggable) {
            WebDebugLog.attachOverlay(this)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isDebuggable) WebDebugLog.resetLog()
    }

    override fun reload() {
        if (isDebuggable) {
            WebDebugLog.debug("[webview] reload..")
        }
        super.reload()
    }

    override fun goBack() {
        if (isDebuggable) {
            WebDebugLog.debug("[webview] goBack..")
        }
        super.goBack()
    }

    override fun goForward() {
        if (isDebuggable) {
            WebDebugLog.debug("[webview] goForward..")
        }
        super.goForward()
    }

    override fun destroy() {
        super.destroy()
        isDestroyed = true
    }
}
