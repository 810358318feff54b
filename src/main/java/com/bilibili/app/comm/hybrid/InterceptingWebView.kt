/*
 * Subclasses the platform WebView and routes its WebViewClient and WebChromeClient callbacks to a
 * BiliWebViewClient and a BiliWebChromeClient. Platform objects are wrapped in small adapters, and
 * the stored BiliWebView is passed instead of the platform view. Resource requests go first to an
 * optional WebViewInterceptor2 and then to the client. Page starts, finishes and errors write
 * timing and error data into WebPerfReport and trigger a WebMonitor injection. Drawing, scrolling
 * and touch calls go to a WebViewCallback when one is set. setBiliWebView has to be called before
 * loading or receiving callbacks, because every forwarded call reads that field.
 */
package com.bilibili.app.comm.hybrid

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.DownloadListener
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient

import app.player.ErrorReporter2

import com.bilibili.app.comm.bh.interfaces.AuthCredentials
import com.bilibili.app.comm.bh.interfaces.ConsoleMessage
import com.bilibili.app.comm.bh.interfaces.DownloadCallback
import com.bilibili.app.comm.bh.interfaces.GeolocationCallback
import com.bilibili.app.comm.bh.interfaces.HttpAuthHandler2
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse
import com.bilibili.app.comm.bh.interfaces.JsPromptCallback
import com.bilibili.app.comm.bh.interfaces.JsResult2
import com.bilibili.app.comm.bh.interfaces.QuotaCallback
import com.bilibili.app.comm.bh.interfaces.ResultCallback
import com.bilibili.app.comm.bh.interfaces.WebResourceError2
import com.bilibili.app.comm.bh.interfaces.WebViewCallback

import com.bilibili.app.comm.bh.report.WebMonitor
import com.bilibili.app.comm.bh.report.WebPerfReport

/**
 * Clients and the interceptor may be set in any order, since the interceptor is read at request
 * time. If an interceptor is set first, a later setWebViewClient simply replaces the default
 * client it installed.
 */
class InterceptingWebView(context: Context) : WebView(context), WebViewWrapper {
    /**
     * Handed to every Bili client callback in place of the platform view. Because it is lateinit,
     * reading it before setBiliWebView throws UninitializedPropertyAccessException, whether from
     * loadUrl, interception or any client callback.
     */
    private lateinit var biliWebView: BiliWebView
    /**
     * Read on each request rather than captured by the wrapper, so replacing or clearing it takes
     * effect without reinstalling the web view client.
     */
    var interceptor: WebViewInterceptor2? = null
    /**
     * When non-null, invalidate and the scroll and touch overrides below hand their work to this
     * object instead of the platform implementation.
     */
    private var callbackClient: WebViewCallback? = null
    /**
     * Kept so that setWebViewInterceptor can reinstall the same client instead of a fresh default
     * one.
     */
    private var webViewClient: BiliWebViewClient? = null
    private var webChromeClient: BiliWebChromeClient? = null
    private var isDestroyed: Boolean = false

    /**
     * Reads the flag that setDebuggable writes on WebDebugLog, not a field of this instance.
     */
    val isDebuggable: Boolean
        get() = WebDebugLog.debugEnabled

    /**
     * Serves the older console callback, which gives only text, source and line number; the level
     * is always LOG because that callback carries no level.
     */
    private inner class ConsoleMessageAdapter(private val message: String?, private val sourceId: String?,
                                              private val lineNumber: Int) : ConsoleMessage {

        override fun messageLevel(): ConsoleMessage.MessageLevel {
            return ConsoleMessage.MessageLevel.LOG
        }
    }

    /**
     * Maps the platform level to the Bili enum by constant name. A platform level with no
     * same-named constant makes valueOf throw IllegalArgumentException.
     */
    private inner class WebKitConsoleMessageAdapter(private val message: android.webkit.ConsoleMessage) : ConsoleMessage {

        override fun messageLevel(): ConsoleMessage.MessageLevel {
            return ConsoleMessage.MessageLevel.valueOf(message.messageLevel().name)
        }
    }

    fun setDestroy(destroyed: Boolean) {
        isDestroyed = destroyed
    }

    /**
     * A non-null interceptor reinstalls the current client, or a new BiliWebViewClient if none was
     * set, so request interception runs even without a client. Passing null only clears the field;
     * the installed wrapper stays in place and then skips the interceptor.
     */
    override fun setWebViewInterceptor(interceptor: WebViewInterceptor2?) {
        this.interceptor = interceptor
        if (this.interceptor != null) {
            setWebViewClient(if (webViewClient != null) webViewClient else BiliWebViewClient())
        }
    }

    override fun setDebuggable(debuggable: Boolean) {
        WebDebugLog.debugEnabled = debuggable
    }

    private inner class DownloadListenerAdapter(private val callback: DownloadCallback?) : DownloadListener {

        override fun onDownloadStart(url: String?, userAgent: String?, contentDisposition: String?, mimetype: String?, contentLength: Long) {
            if (callback != null) {
                callback.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength)
            }
        }
    }

    /**
     * Always installs an adapter, even for a null callback; in that case download requests are
     * silently dropped.
     */
    override fun setDownloadListener(callback: DownloadCallback?) {
        super.setDownloadListener(DownloadListenerAdapter(callback))
    }

    override fun setWebViewCallbackClient(webViewCallbackClient: WebViewCallback) {
        this.callbackClient = webViewCallbackClient
    }

    override fun setBiliWebView(webView: BiliWebView) {
        this.biliWebView = webView
    }

    /**
     * Goes straight to the platform load with headers. It skips the perf report reset and the
     * interceptor check that the one-argument loadUrl performs.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) {
        super.loadUrl(url, additionalHttpHeaders)
    }

    /**
     * The cast throws ClassCastException if the BiliWebView given to setBiliWebView does not
     * implement WebViewWrapper.
     */
    val webView: WebViewWrapper?
        get() = biliWebView as WebViewWrapper

    override fun getWebSettings(): Any? = settings

    // Each call builds a new wrapper around the same underlying settings object.
    override fun getBiliWebSettings(): BiliWebSettings = BiliWebSettings(settings)

    override fun getUrl(): String? {
        return super.getUrl()
    }

    /**
     * Returns null when the platform gives no hit result; otherwise the result is wrapped in the
     * Bili type.
     */
    override fun getBiliHitTestResult(): BiliWebView.HitTestResult? {
        val result = super.getHitTestResult()
        return result?.let { BiliWebView.HitTestResult(it) }
    }

    /**
     * A null client is ignored, and the previous wrapper stays installed. Each non-null call
     * installs a fresh wrapper, so its pageLoading and pendingReport flags restart from their
     * initial values.
     */
    override fun setWebViewClient(client: BiliWebViewClient?) {
        if (client == null) {
            return
        }
        webViewClient = client
        super.setWebViewClient(object : WebViewClient() {
            // Set between onPageStarted and onPageFinished; a URL override meanwhile is reported as a redirect.
            private var pageLoading = false
            // Whether the monitor still has to be injected for the current page.
            private var pendingReport = true

            // Exposes a nullable platform request as a WebRequest. With a null request it reports
            // no URI, method or headers, and not main frame.
            inner class JsResultAdapter(private val request: WebResourceRequest?) : com.bilibili.app.comm.bh.interfaces.WebRequest {

                override fun getUri(): Uri? {
                    return if (request == null) null else request.getUrl()
                }

                override fun isForMainFrame(): Boolean {
                    return if (request == null) false else request.isForMainFrame()
                }

                override fun getMethod(): String? {
                    return if (request == null) null else request.getMethod()
                }

                override fun getRequestHeaders(): Map<String, String>? {
                    return if (request == null) null else request.getRequestHeaders()
                }
            }

            // Both overloads mark the perf report as redirected only while a page load is in
            // progress, then let the client decide whether the platform should load the URL.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (pageLoading) {
                    WebPerfReport.getInstance().redirect = true
                }
                return client.shouldOverrideUrl(biliWebView, url)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (pageLoading) {
                    WebPerfReport.getInstance().redirect = true
                }
                return client.shouldOverrideRequest(biliWebView, JsResultAdapter(request))
            }

            // originUrl is filled only when blank, so a URL set earlier by loadUrl survives later
            // page starts. Null or blank URLs are not passed to WebMonitor. Resetting
            // pendingReport arms one monitor injection for this page.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                if (WebPerfReport.getInstance().originUrl.isBlank() && url != null) {
                    WebPerfReport.getInstance().originUrl = url
                }
                WebPerfReport.getInstance().loadStart = System.currentTimeMillis()
                if (url != null && !url.isBlank()) {
                    WebMonitor.getInstance().setPageUrl(url)
                }
                pendingReport = true
                pageLoading = true
                client.onPageStartedWithFavicon(biliWebView, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                WebPerfReport.getInstance().loadEnd = System.currentTimeMillis()
                // Injects the monitor at most once per page start. If the platform reports a
                // finish twice after one start, only the first finish injects.
                if (pendingReport) {
                    WebMonitor.getInstance().inject(this@InterceptingWebView)
                    pendingReport = false
                }
                pageLoading = false
                client.onPageStarted(biliWebView, url)
            }

            override fun onLoadResource(view: WebView?, url: String?) {
                client.onPageFinished(biliWebView, url)
            }

            override fun onPageCommitVisible(view: WebView?, url: String?) {
                client.onPageCommitVisible(biliWebView, url)
            }

            // The interceptor is tried first, with null headers because this overload carries
            // none. If its result converts to null, the client's shouldInterceptUrl is asked
            // instead. A null from both lets the platform load the resource itself.
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
                if (interceptor != null) {
                    val response = interceptor!!.interceptRequest(biliWebView, Uri.parse(url), null)
                    return response.toWebResourceResponse() ?: client.shouldInterceptUrl(biliWebView, url).toWebResourceResponse()
                } else {
                    return client.shouldInterceptUrl(biliWebView, url).toWebResourceResponse()
                }
            }

            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                // Only GET requests reach the interceptor; a POST to the same URL, for example,
                // goes straight to the client. A non-null interceptor response is returned at
                // once, and the client is not consulted.
                if ("GET".equals(request.getMethod(), ignoreCase = true)) {
                    if (interceptor != null) {
                        val response = interceptor!!.interceptRequest(biliWebView, request.getUrl(), request.getRequestHeaders())
                        if (response != null) {
                            return response.toWebResourceResponse()
                        }
                    }
                }
                return client.shouldInterceptRequest(biliWebView, JsResultAdapter(request)).toWebResourceResponse()
            }

            override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
                client.onCreateWindow(biliWebView, cancelMsg, continueMsg)
            }

            // The error code is recorded and the report flushed before the client sees the error,
            // so the report is closed even if the client call throws.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                WebPerfReport.getInstance().setErrorFromCode(errorCode)
                WebPerfReport.getInstance().reportOnClose()
                client.onReceivedError(biliWebView, errorCode, description, failingUrl)
            }

            inner class WebResourceErrorAdapter(private val error: WebResourceError?) : WebResourceError2() {

            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // A null error passes null to setErrorFromCode rather than a numeric code.
                WebPerfReport.getInstance().setErrorFromCode(if (error == null) null else error.errorCode)
                WebPerfReport.getInstance().reportOnClose()
                client.onReceivedRequestError(biliWebView, JsResultAdapter(request), WebResourceErrorAdapter(error))
            }

            private fun InterceptedResponse?.toWebResourceResponse(): WebResourceResponse? {
                // On API 21 and up with a status of at least 100, the full constructor keeps
                // status, reason and headers; status 200, for example, yields a 200 response with
                // the interceptor's headers. A status below 100, such as 0, falls back to the
                // three-argument form, which drops status, reason and headers. In the full branch
                // a null reasonPhrase throws NullPointerException.
                return if (this == null) null else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && statusCode >= 100) WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase!!, responseHeaders, data) else WebResourceResponse(mimeType, encoding, data)
            }

            private fun WebResourceResponse?.toBiliResponse(): InterceptedResponse? {
                // Below API 21 only MIME type, encoding and data are copied, because the platform
                // response there exposes no status or headers.
                return if (this == null) null else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) InterceptedResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data) else InterceptedResponse(mimeType, encoding, data)
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                // Nothing reaches the client when the platform passes no error response.
                errorResponse.toBiliResponse()?.let { client.onReceivedResponse(biliWebView, JsResultAdapter(request), it) }
            }

            override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
                client.onFormResubmit(biliWebView, dontResend, resend)
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                client.onUpdateVisitedHistory(biliWebView, url, isReload)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Joins the prefix with the primary error code: primary error 3 gives error_ssl_3,
                // and a null error gives error_ssl_null. The report is flushed before the client
                // decides.
                WebPerfReport.getInstance().errorType = "error_ssl_" + error?.primaryError
                WebPerfReport.getInstance().reportOnClose()
                client.onHttpAuthRequest(biliWebView, CustomViewCallbackAdapter(handler), JsPromptResultAdapter(error))
            }

            // Lets the client resolve the SSL error: onShow proceeds with the load and onHide
            // cancels it. With a null handler both do nothing.
            inner class CustomViewCallbackAdapter(private val callback: SslErrorHandler?) : HttpAuthHandler2 {

                override fun onShow() {
                    if (callback != null) {
                        callback.proceed()
                    }
                }

                override fun onHide() {
                    if (callback != null) {
                        callback.cancel()
                    }
                }
            }

            inner class JsPromptResultAdapter(private val error: SslError?) : AuthCredentials {

                // The primary SSL error code, or -1 when no error object was given.
                override val count: Int
                    get() = error?.primaryError ?: -1
            }

            override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
                client.onRequestCancelled(biliWebView, ClientCertCallbackAdapter(request))
            }

            override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
                client.onJsDialog(biliWebView, HttpAuthCallbackAdapter(handler), host, realm)
            }

            override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
                return client.shouldOverrideKeyEvent(biliWebView, event)
            }

            override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
                client.onUnhandledKeyEvent(biliWebView, event)
            }

            override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
                client.onScaleChanged(biliWebView, oldScale, newScale)
            }

            public override fun onReceivedLoginRequest(view: WebView, realm: String, account: String?, args: String) {
                client.onReceivedLoginRequest(biliWebView, realm, account, args)
            }

            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
                return client.onRenderProcessGone(biliWebView, detail)
            }
        })
    }

    /**
     * As with the view client, null is ignored, and each call wraps the given client in a new
     * platform WebChromeClient.
     */
    override fun setWebChromeClient(client: BiliWebChromeClient?) {
        if (client == null) {
            return
        }
        webChromeClient = client
        super.setWebChromeClient(object : WebChromeClient() {
            override fun getDefaultVideoPoster(): Bitmap? {
                return client.getDefaultVideoPoster()
            }

            override fun getVideoLoadingProgressView(): View? {
                return client.getVideoLoadingProgressView()
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                client.onProgressChanged(biliWebView, newProgress)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                client.onReceivedTitle(biliWebView, title)
            }

            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                client.onReceivedIcon(biliWebView, icon)
            }

            override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) {
                client.onReceivedTouchIconUrl(biliWebView, url, precomposed)
            }

            inner class CustomViewCallbackAdapter(private val callback: WebChromeClient.CustomViewCallback?) : BiliWebChromeClient.CustomViewCallback {

            }

            public override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
                client.onShowCustomView(view, CustomViewCallbackAdapter(callback))
            }

            override fun onShowCustomView(view: View?, requestedOrientation: Int, callback: WebChromeClient.CustomViewCallback?) {
                client.onShowCustomViewWithOrientation(view, requestedOrientation, CustomViewCallbackAdapter(callback))
            }

            public override fun onHideCustomView() {
                client.onCloseWindow()
            }

            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                return client.onCreateWindow(biliWebView, isDialog, isUserGesture, resultMsg)
            }

            override fun onRequestFocus(view: WebView?) {
                client.onRequestFocus(biliWebView)
            }

            override fun onCloseWindow(window: WebView?) {
                client.onPageFocus(biliWebView)
            }

            inner class JsResultAdapter(private val result: JsResult?) : JsResult2 {

            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return client.onJsAlert(biliWebView, url, message, JsResultAdapter(result))
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return client.onJsPrompt(biliWebView, url, message, JsResultAdapter(result))
            }

            inner class JsPromptResultAdapter(private val result: JsPromptResult?) : JsPromptCallback {

            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                return client.onJsBeforeUnload(biliWebView, url, message, defaultValue, JsPromptResultAdapter(result))
            }

            override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return client.onJsConfirm(biliWebView, url, message, JsResultAdapter(result))
            }

            // Forwards a new quota to the platform updater; a null updater turns it into a no-op.
            inner class QuotaUpdaterAdapter(private val quotaUpdater: WebStorage.QuotaUpdater?) : QuotaCallback {

                override fun onTimeout(newQuota: Long) {
                    quotaUpdater?.updateQuota(newQuota)
                }
            }

            override fun onExceededDatabaseQuota(url: String?, databaseIdentifier: String?, quota: Long, estimatedDatabaseSize: Long, totalQuota: Long, quotaUpdater: WebStorage.QuotaUpdater?) {
                client.onExceededDatabaseQuota(url, databaseIdentifier, quota,
                        estimatedDatabaseSize, totalQuota, QuotaUpdaterAdapter(quotaUpdater))
            }

            override fun onReachedMaxAppCacheSize(requiredStorage: Long, quota: Long, quotaUpdater: WebStorage.QuotaUpdater?) {
                client.onReachedMaxAppCacheSize(requiredStorage, quota, QuotaUpdaterAdapter(quotaUpdater))
            }

            // Forwards the origin and the allow and retain choices to the platform. Nothing
            // happens when the callback is null.
            inner class GeolocationPermissionsCallbackAdapter(private val callback: GeolocationPermissions.Callback?) : GeolocationCallback {

                override fun invoke(origin: String?, allow: Boolean, retain: Boolean) {
                    if (callback != null) {
                        callback.invoke(origin, allow, retain)
                    }
                }
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                client.onGeolocationPermissionsShowPrompt(origin, GeolocationPermissionsCallbackAdapter(callback))
            }

            override fun onGeolocationPermissionsHidePrompt() {
                client.onHideCustomView()
            }

            // The request is neither granted nor denied here.
            override fun onPermissionRequest(request: PermissionRequest) {

            }

            override fun onPermissionRequestCanceled(request: PermissionRequest) {

            }

            override fun onJsTimeout(): Boolean {
                return client.isDefaultEnabled()
            }

            override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
                client.onConsoleMessage(ConsoleMessageAdapter(message, sourceID, lineNumber))
            }

            override fun onConsoleMessage(consoleMessage: android.webkit.ConsoleMessage): Boolean {
                return client.onConsoleMessage(WebKitConsoleMessageAdapter(consoleMessage))
            }

            // Passes the string array, which may be null, to the platform callback unchanged; a
            // null callback is ignored.
            inner class StringArrayCallbackAdapter(private val callback: ValueCallback<Array<String>>?) : ResultCallback<Array<String>> {

                override fun onReceiveValue(strings: Array<String>?) {
                    if (callback != null) {
                        callback.onReceiveValue(strings)
                    }
                }
            }

            override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) {
                client.onFileChooserAccept(StringArrayCallbackAdapter(callback))
            }

            inner class UriArrayCallbackAdapter(private val callback: ValueCallback<Array<Uri>>?) : ResultCallback<Array<Uri>> {

                override fun onReceiveValue(uris: Array<Uri>?) {
                    if (callback != null) {
                        callback.onReceiveValue(uris)
                    }
                }
            }

            // Reads each value from the platform params on every call instead of copying them when
            // the adapter is built.
            inner class FileChooserParamsAdapter(private val params: WebChromeClient.FileChooserParams) : BiliWebChromeClient.FileChooserOptions() {

                override fun getMode(): Int {
                    return params.mode
                }

                override fun getAcceptTypes(): Array<String>? {
                    return params.acceptTypes
                }

                override fun isCaptureEnabled(): Boolean {
                    return params.isCaptureEnabled
                }

                override fun getTitle(): CharSequence? {
                    return params.title
                }

                override fun getFilenameHint(): String? {
                    return params.filenameHint
                }

                override fun createIntent(): Intent {
                    return params.createIntent()
                }
            }

            // The client's result goes back to the platform. Under the WebChromeClient contract,
            // returning true means the client takes over calling filePathCallback.
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                val callbackAdapter = UriArrayCallbackAdapter(filePathCallback)
                val fileChooserParamsAdapter = FileChooserParamsAdapter(fileChooserParams)
                return client.onShowFileChooser(biliWebView, callbackAdapter, fileChooserParamsAdapter)
            }
        })
    }

    override fun addJavascriptInterface(`object`: Any?, name: String?) {
        super.addJavascriptInterface(`object`, name)
    }

    override fun evaluateJavascriptWithCallback(script: String?, callback: ResultCallback<String>?) {
        super.evaluateJavascript(script, callback)
    }

    /**
     * A non-blank URL first flushes the previous page's report and starts a new one with this URL
     * as origin; a blank URL skips that step. If the interceptor returns true for the URL, nothing
     * is loaded. Otherwise the URL goes to evaluateJavascript, which performs the platform load.
     */
    override fun loadUrl(url: String) {
        if (!url.isBlank()) {
            WebPerfReport.getInstance().reportOnClose()
            WebPerfReport.getInstance().originUrl = url
        }
        val shouldOverrideUrl = interceptor != null && interceptor!!.shouldOverrideUrl(biliWebView, url)
        if (!shouldOverrideUrl) {
            evaluateJavascript(url)
        }
    }

    /**
     * Loads the given string through the platform loadUrl and logs it when debugging is on. The
     * one-argument loadUrl uses this as its load path.
     */
    override fun evaluateJavascript(url: String?) {
        super.loadUrl(url)
        if (isDebuggable) {
            WebDebugLog.debug("[webview] load url $url")
        }
    }

    /**
     * In debug mode the overlay is attached again after every size change, not just the first.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (isDebuggable) {
            WebDebugLog.attachOverlay(this)
        }
    }

    /**
     * Clears the debug log after the platform detach, once the view has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (isDebuggable) {
            WebDebugLog.resetLog()
        }
    }

    /**
     * When a callback client is set, it fully replaces the platform behaviour here and in the
     * scroll and touch overrides below. This class does not call super in that case, and the
     * client receives this view so it can call into it.
     */
    override fun invalidate() {
        if (callbackClient != null) {
            callbackClient!!.invalidate()
        } else {
            super.invalidate()
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        if (callbackClient != null) {
            callbackClient!!.onScrollChanged(l, t, oldl, oldt, this)
        } else {
            super.onScrollChanged(l, t, oldl, oldt)
        }
    }

    override fun computeScroll() {
        if (callbackClient != null) {
            callbackClient?.computeScroll(this)
        } else {
            super.computeScroll()
        }
    }

    /**
     * Takes focus before handling the touch. Only the platform path is guarded: an exception from
     * super.onTouchEvent is reported and the event treated as not consumed. Exceptions from a
     * callback client propagate.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (!hasFocus()) {
            requestFocus()
        }
        return if (callbackClient != null) {
            callbackClient!!.onTouchEvent(ev, this)
        } else try {
            super.onTouchEvent(ev)
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            false
        }
    }

    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        return if (callbackClient != null) {
            callbackClient!!.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                    scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent, this)
        } else super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX,
                scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)

    }

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        if (callbackClient != null) {
            callbackClient!!.onOverScrolled(scrollX, scrollY, clampedX, clampedY, this)
        } else {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        return if (callbackClient != null) {
            callbackClient!!.dispatchTouchEvent(ev, this)
        } else super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (callbackClient != null) {
            callbackClient!!.onInterceptTouchEvent(ev, this)
        } else super.onInterceptTouchEvent(ev)
    }

    /**
     * reload, goBack and goForward all log only in debug mode, then defer to the platform.
     */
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

    override fun canGoBack(): Boolean {
        return super.canGoBack()
    }

    /**
     * The flag is set only after the platform destroy has returned.
     */
    override fun destroy() {
        super.destroy()
        isDestroyed = true
    }
}
