/*
 * Hosts one web engine inside a FrameLayout and forwards the WebViewWrapper calls to it, so
 * callers do not depend on which engine is in use. Every constructor runs initWebView. It picks
 * the X5 engine or the system-based InterceptingWebView, adds it as the child filling the frame,
 * wires in the chrome client and resource interceptor, classifies the result and reports the init
 * event. URL loads go to the engine and are then reported as open events with the same type label,
 * while scrolling and touch listeners are routed to the inner view. HitTestResult unifies both
 * engines' hit-test results, and the companion toggles content debugging on both.
 */
package com.bilibili.app.comm.hybrid

import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.support.annotation.RequiresApi
import android.util.AttributeSet
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.X5WebViewInitializer
import com.bilibili.app.comm.bh.interfaces.DownloadCallback
import com.bilibili.app.comm.bh.interfaces.ResultCallback
import com.bilibili.app.comm.bh.interfaces.WebViewCallback
import com.bilibili.app.comm.bh.report.WebPerfReport
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase
import com.tencent.smtt.sdk.WebView
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm

open class BiliWebView : FrameLayout, WebViewWrapper {

    private var mUseX5 = false
    private lateinit var contentView: ViewGroup
    private var webViewType: Int = 0
    private lateinit var mWebView: WebViewWrapper

    constructor(context: Context) : super(context) {
        initWebView(context)
    }

    constructor(context: Context, enableX5: Boolean, enableBH: Boolean) : super(context) {
        initWebView(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initWebView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initWebView(context)
    }

    fun initWebView(context: Context) {
        // The start and end timestamps bracket engine creation and setup, so the recorded span
        // also includes the reporting calls below.
        WebPerfReport.getInstance().webviewInitStart = System.currentTimeMillis()
        // Core type 1 forces X5 and 2 forces the system engine; any other value defers to whether
        // X5 is enabled.
        mUseX5 = when (X5WebViewInitializer.getWebkitCoreType(context)) {
            1 -> true
            2 -> false
            else -> X5WebViewInitializer.isX5Enabled()
        }
        mWebView = if (mUseX5) {
            Log.i("BiliWebView", "webview init: X5")
            X5WebView(context)
        } else {
            Log.i("BiliWebView", "webview init: NA")
            InterceptingWebView(context)
        }
        // The cast requires both wrapper implementations to be ViewGroups; otherwise construction
        // throws ClassCastException.
        contentView = mWebView as ViewGroup
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Copies the background this frame already holds onto the engine view.
            contentView.background = background
        }
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        super.addView(contentView, params)
        mWebView.setBiliWebView(this)
        mWebView.setWebChromeClient(BiliWebChromeClient())
        mWebView.setWebViewInterceptor(ModResourceInterceptor())
        // Must run before release, which reads webViewType to label the init event; until this
        // call it is 0 and would be reported as unknown.
        setWebViewType(mWebView)
        release()
        WebPerfReport.getInstance().webviewInitEnd = System.currentTimeMillis()
    }

    private fun release() {
        val params = HashMap<String, String>()
        params["event"] = "webview_init"
        params["type"] = getWebViewTypeString()
        // The same event map is both sent and logged under one event id.
        MisakaApm.report(100010, params)
        MisakaApm.log(100010, params)
    }

    private fun resolveUrl(url: String) {
        val params = HashMap<String, String>()
        params["event"] = "webview_open"
        params["type"] = getWebViewTypeString()
        params["url"] = url
        MisakaApm.report(100010, params)
        MisakaApm.log(100010, params)
    }

    /**
     * Maps 1, 2 and 3 to labels; anything else, including the initial 0, becomes unknown.
     */
    private fun getWebViewTypeString(): String {
        val typeString = when (webViewType) {
            1 -> "x5"
            2 -> "native"
            3 -> "native-downgrade"
            else -> "unknown"
        }
        return typeString
    }

    private fun setWebViewType(wrapper: WebViewWrapper) {
        // Only an X5 SDK WebView gets the detailed check. With an X5 extension it is type 1 (x5);
        // without one it runs on the system kernel and is type 3 (native-downgrade). Any other
        // wrapper is type 2 (native). For example, an X5 view whose extension is null yields 3 and
        // the label native-downgrade.
        webViewType = if (wrapper is WebView) {
            if (wrapper.x5WebViewExtension != null) {
                // The performance report uses its own numbering, and its webviewType is set only
                // in this branch.
                WebPerfReport.getInstance().webviewType = 2
                WebPerfReport.getInstance().extra = "X5-Webkit"
                1
            } else {
                WebPerfReport.getInstance().extra = "Sys-Webkit"
                3
            }
        } else {
            2
        }
    }

    /**
     * After construction this is 1, 2 or 3, as chosen in setWebViewType.
     */
    fun getWebViewType(): Int {
        return webViewType
    }

    /**
     * Receives each URL passed to the single-argument loadUrl, before the engine loads it.
     */
    private var webBehaviorObserver: SimpleCallback? = null

    fun setWebBehaviorObserver(cb: SimpleCallback?) {
        webBehaviorObserver = cb
    }

    override fun setWebViewCallbackClient(webViewCallbackClient: WebViewCallback) {
        this.mWebView.setWebViewCallbackClient(webViewCallbackClient)
    }

    open fun getWebView(): WebViewWrapper {
        return mWebView
    }

    override fun setBiliWebView(webView: BiliWebView) {
        this.mWebView.setBiliWebView(webView)
    }

    override fun getWebSettings(): Any? {
        return mWebView.getWebSettings()
    }

    override fun getBiliWebSettings(): BiliWebSettings {
        return mWebView.getBiliWebSettings()
    }

    override fun setDownloadListener(downloadListener: DownloadCallback?) {
        mWebView.setDownloadListener(downloadListener)
    }

    override fun setWebViewInterceptor(interceptor: WebViewInterceptor2?) {
        mWebView.setWebViewInterceptor(interceptor)
    }

    override fun setWebViewClient(client: BiliWebViewClient?) {
        mWebView.setWebViewClient(client)
    }

    override fun setWebChromeClient(client: BiliWebChromeClient?) {
        mWebView.setWebChromeClient(client)
    }

    override fun evaluateJavascript(script: String?) {
        mWebView.evaluateJavascript(script)
    }

    override fun destroy() {
        mWebView.destroy()
    }

    override fun loadUrl(url: String) {
        // The observer sees the URL before loading; the open event is reported after the engine
        // call returns.
        webBehaviorObserver?.onMessage(url)
        mWebView.loadUrl(url)
        resolveUrl(url)
    }

    /**
     * Unlike the single-argument overload, this one does not notify the web behavior observer.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        mWebView.loadUrl(url, additionalHttpHeaders)
        resolveUrl(url)
    }

    /**
     * Data loads are not reported as open events.
     */
    override fun loadDataWithBaseURL(baseUrl: String?, data: String?, mimeType: String?, encoding: String?, failUrl: String?) {
        mWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, failUrl)
    }

    override fun reload() {
        mWebView.reload()
    }

    override fun canGoBack(): Boolean {
        return mWebView.canGoBack()
    }

    override fun goBack() {
        mWebView.goBack()
    }

    override fun getScale(): Float {
        return mWebView.getScale()
    }

    override fun setInitialScale(scaleInPercent: Int) {
        mWebView.setInitialScale(scaleInPercent)
    }

    override fun getUrl(): String? {
        return mWebView.getUrl()
    }

    override fun getOriginalUrl(): String? {
        return mWebView.getOriginalUrl()
    }

    override fun getTitle(): String? {
        return mWebView.getTitle()
    }

    override fun getFavicon(): Bitmap? {
        return mWebView.getFavicon()
    }

    override fun getProgress(): Int {
        return mWebView.getProgress()
    }

    override fun getContentHeight(): Int {
        return mWebView.getContentHeight()
    }

    override fun clearHistory() {
        mWebView.clearHistory()
    }

    override fun addJavascriptInterface(obj: Any?, interfaceName: String?) {
        mWebView.addJavascriptInterface(obj, interfaceName)
    }

    override fun getBiliHitTestResult(): BiliWebView.HitTestResult? {
        return mWebView.getBiliHitTestResult()
    }

    override fun removeJavascriptInterface(name: String?) {
        mWebView.removeJavascriptInterface(name)
    }

    override fun evaluateJavascriptWithCallback(script: String?, cb: ResultCallback<String>?) {
        mWebView.evaluateJavascriptWithCallback(script, cb)
    }

    override fun setDebuggable(isDebuggable: Boolean) {
        mWebView.setDebuggable(isDebuggable)
    }

    /**
     * Scrolling and listeners target the engine view, so they act on the page content and receive
     * its events, not the frame's.
     */
    override fun scrollBy(x: Int, y: Int) {
        contentView.scrollBy(x, y)
    }

    override fun scrollTo(x: Int, y: Int) {
        contentView.scrollTo(x, y)
    }

    override fun setOnTouchListener(l: OnTouchListener?) {
        contentView.setOnTouchListener(l)
    }

    override fun setOnLongClickListener(l: OnLongClickListener?) {
        contentView.setOnLongClickListener(l)
    }

    /**
     * Holds the hit-test result from whichever engine produced it; the constructor chosen decides
     * which field is set.
     */
    class HitTestResult {
        private var x5Result: IX5WebViewBase.HitTestResult? = null
        private var sysResult: android.webkit.WebView.HitTestResult? = null
        private var parent: HitTestResult? = null

        constructor(x5Result: IX5WebViewBase.HitTestResult) {
            this.x5Result = x5Result
        }

        constructor(sysResult: android.webkit.WebView.HitTestResult) {
            this.sysResult = sysResult
        }

        constructor() {}

        companion object

        /**
         * Checks parent first, then the X5 result, then the system one; with none set it returns
         * 0, as after the no-argument constructor.
         */
        fun getType(): Int {
            var ret = 0
            parent?.let {
                ret = it.getType()
            } ?: let {
                x5Result?.let { result ->
                    ret = result.type
                } ?: run {
                    sysResult?.let { result ->
                        ret = result.type
                    }
                }

            }
            return ret
        }

        fun getExtra(): String? {
            // Starts from an empty string, so with no result the extra is empty rather than null;
            // a result whose own extra is null still yields null.
            var ret: String? = ""
            parent?.let {
                ret = it.getExtra()
            } ?: let {
                x5Result?.let { result ->
                    ret = result.extra
                } ?: let {
                    sysResult?.let {
                        ret = it.extra
                    }
                }
            }
            return ret
        }
    }

    companion object {
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        @JvmStatic
        fun setWebContentsDebuggingEnabled(enabled: Boolean) {
            setDebugging(enabled)
        }

        @RequiresApi(Build.VERSION_CODES.KITKAT)
        @JvmStatic
        fun setDebugging(enabled: Boolean) {
            WebView.setWebContentsDebuggingEnabled(enabled)
            android.webkit.WebView.setWebContentsDebuggingEnabled(enabled)
        }
    }
}
