package com.bilibili.app.comm.hybrid

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.KeyEvent
import com.bilibili.app.comm.bh.interfaces.DownloadCallback
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse
import com.bilibili.app.comm.bh.interfaces.ResultCallback
import com.bilibili.app.comm.bh.interfaces.WebRequest
import com.bilibili.app.comm.bh.interfaces.WebResourceError2
import com.bilibili.app.comm.bh.interfaces.WebViewCallback
import com.bilibili.app.comm.bh.report.WebPerfReport
import com.tencent.smtt.export.external.interfaces.WebResourceError
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The X5 engine's view of a [BiliWebView]: the X5 WebView, whose page and chrome events reach the
 * Bili clients with biliWebView as their view, and whose loads ask the interceptor first, as
 * [InterceptingWebView] does for the system engine.
 */
class X5WebView(context: Context) : WebView(context), WebViewWrapper {
    private lateinit var biliWebView: BiliWebView
    private var interceptor: WebViewInterceptor2? = null
    private var webViewClient: BiliWebViewClient? = null

    override fun setBiliWebView(webView: BiliWebView) {
        biliWebView = webView
    }

    override fun getWebSettings(): Any? = settings

    override fun getBiliWebSettings(): BiliWebSettings = BiliWebSettings(settings)

    override fun setDownloadListener(listener: DownloadCallback?) = super.setDownloadListener(listener)

    override fun setWebViewCallbackClient(callbackClient: WebViewCallback) = super.setWebViewCallbackClient(callbackClient)

    override fun setDebuggable(isDebuggable: Boolean) {
        WebDebugLog.debugEnabled = isDebuggable
    }

    override fun getBiliHitTestResult(): BiliWebView.HitTestResult? = hitTestResult?.let { BiliWebView.HitTestResult(it) }

    override fun evaluateJavascriptWithCallback(js: String?, callback: ResultCallback<String>?) = super.evaluateJavascript(js, callback)

    /** A non-null interceptor makes sure that a client, which asks it, is installed. */
    override fun setWebViewInterceptor(interceptor: WebViewInterceptor2?) {
        this.interceptor = interceptor
        if (interceptor != null) {
            setWebViewClient(webViewClient ?: BiliWebViewClient())
        }
    }

    /** A URL that the interceptor claims is not loaded here. */
    override fun loadUrl(url: String) {
        if (url.isNotBlank()) {
            WebPerfReport.getInstance().reportOnClose()
            WebPerfReport.getInstance().originUrl = url
        }
        if (interceptor?.shouldOverrideUrl(biliWebView, url) != true) {
            evaluateJavascript(url)
        }
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>?) = super.loadUrl(url, additionalHttpHeaders)

    /** Loads the URL past the interceptor, as the system engine's view does under this name. */
    override fun evaluateJavascript(js: String?) {
        super.loadUrl(js)
        if (WebDebugLog.debugEnabled) {
            WebDebugLog.debug("[webview] load url $js")
        }
    }

    override fun setWebViewClient(client: BiliWebViewClient?) {
        if (client == null) {
            return
        }
        webViewClient = client
        super.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = client.shouldOverrideUrl(biliWebView, url)

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
                    client.shouldOverrideRequest(biliWebView, Request(request))

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                WebPerfReport.getInstance().loadStart = System.currentTimeMillis()
                client.onPageStartedWithFavicon(biliWebView, url, favicon)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                WebPerfReport.getInstance().loadEnd = System.currentTimeMillis()
                client.onPageStarted(biliWebView, url)
            }

            override fun onLoadResource(view: WebView, url: String?) = client.onPageFinished(biliWebView, url)

            /** Only GET requests are offered to the interceptor; the rest, and what it declines, go to the client. */
            override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
                val intercepted = if ("GET".equals(request.method, ignoreCase = true)) {
                    interceptor?.interceptRequest(biliWebView, request.url, request.requestHeaders)
                } else null
                return (intercepted ?: client.shouldInterceptRequest(biliWebView, Request(request))).toX5()
            }

            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? =
                    (interceptor?.interceptRequest(biliWebView, Uri.parse(url), null) ?: client.shouldInterceptUrl(biliWebView, url)).toX5()

            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                WebPerfReport.getInstance().setErrorFromCode(errorCode)
                WebPerfReport.getInstance().reportOnClose()
                client.onReceivedError(biliWebView, errorCode, description, failingUrl)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                WebPerfReport.getInstance().setErrorFromCode(error.errorCode)
                WebPerfReport.getInstance().reportOnClose()
                client.onReceivedRequestError(biliWebView, Request(request), object : WebResourceError2() {})
            }

            override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean = client.shouldOverrideKeyEvent(biliWebView, event)
        })
    }

    override fun setWebChromeClient(client: BiliWebChromeClient?) {
        if (client == null) {
            return
        }
        super.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) = client.onProgressChanged(biliWebView, newProgress)

            override fun onReceivedTitle(view: WebView, title: String?) = client.onReceivedTitle(biliWebView, title)

            override fun onShowFileChooser(view: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean =
                    client.onShowFileChooser(biliWebView, object : ResultCallback<Array<Uri>> {
                        override fun onReceiveValue(value: Array<Uri>?) = filePathCallback.onReceiveValue(value)
                    }, object : BiliWebChromeClient.FileChooserOptions() {
                        override fun getMode() = fileChooserParams.mode
                        override fun getAcceptTypes(): Array<String>? = fileChooserParams.acceptTypes
                        override fun isCaptureEnabled() = fileChooserParams.isCaptureEnabled
                        override fun getTitle(): CharSequence? = fileChooserParams.title
                        override fun getFilenameHint(): String? = fileChooserParams.filenameHint
                        override fun createIntent() = fileChooserParams.createIntent()
                    })
        })
    }

    private fun InterceptedResponse?.toX5(): WebResourceResponse? = when {
        this == null -> null
        statusCode >= 100 -> WebResourceResponse(mimeType, encoding, statusCode, reasonPhrase, responseHeaders, data)
        else -> WebResourceResponse(mimeType, encoding, data)
    }

    /** An X5 request as the Bili client reads it. */
    private class Request(private val request: WebResourceRequest) : WebRequest {
        override fun getUri(): Uri? = request.url

        override fun isForMainFrame(): Boolean = request.isForMainFrame

        override fun getMethod(): String? = request.method

        override fun getRequestHeaders(): Map<String, String>? = request.requestHeaders
    }
}
