/*
 * Wraps an optional delegate WebViewClient and forwards every callback to it, adding two concerns
 * on the way. Resource requests go to the WebViewInterceptor first and reach the delegate only
 * when it returns null. Page start, finish, redirects and errors are recorded on the shared
 * WebPerfReport singleton. The pageLoading flag is set by onPageStarted and cleared by
 * onPageFinished, and URL overrides between those two calls count as redirects. The delegate can
 * be swapped with setClient at any moment. While it is null, most callbacks do nothing and the
 * Boolean ones return false.
 */
package com.bilibili.app.comm.hybrid

import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bilibili.app.comm.bh.report.WebPerfReport

/**
 * webview interceptor wrapper
 */
internal class InterceptingWebViewClient(
    private val interceptor: WebViewInterceptor,
    private var client: WebViewClient? = null
) : WebViewClient() {

    /**
     * True from onPageStarted until onPageFinished. Its only use is to mark URL overrides in that
     * window as redirects.
     */
    private var pageLoading = false

    /**
     * Takes effect on the next callback. pageLoading and the report state are left as they are.
     */
    fun setClient(client: WebViewClient?) {
        this.client = client
    }

    // <editor-fold desc="WebViewClient delegates">

    override fun onSafeBrowsingHit(
        view: WebView?,
        request: WebResourceRequest?,
        threatType: Int,
        callback: SafeBrowsingResponse?
    ) {
        client?.onSafeBrowsingHit(view, request, threatType, callback)
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        client?.onScaleChanged(view, oldScale, newScale)
    }

    override fun doUpdateVisitedHistory(
        view: WebView?,
        url: String?,
        isReload: Boolean
    ) {
        client?.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun shouldOverrideKeyEvent(view: WebView?, event: KeyEvent?): Boolean =
        client?.shouldOverrideKeyEvent(view, event) ?: false

    override fun onReceivedError(
        view: WebView?,
        errorCode: Int,
        description: String?,
        failingUrl: String?
    ) {
        // The error code is recorded and the report flushed before the delegate sees the error, so
        // the report goes out whatever the delegate then does.
        WebPerfReport.getInstance().setErrorFromCode(errorCode)
        WebPerfReport.getInstance().reportOnClose()
        client?.onReceivedError(view, errorCode, description, failingUrl)
    }

    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        // error may be null, in which case setErrorFromCode receives null.
        WebPerfReport.getInstance().setErrorFromCode(error?.errorCode)
        WebPerfReport.getInstance().reportOnClose()
        client?.onReceivedError(view, request, error)
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        val uri = Uri.parse(url)
        // Every WebView using this client must be a BHWebView2, or this cast throws. This overload
        // carries no request headers, so null is passed.
        val res = interceptor.shouldInterceptRequest(view as BHWebView2, uri, null)
        // A response from the interceptor wins. The delegate is asked only when the interceptor
        // returns null.
        return res ?: client?.shouldInterceptRequest(view, url)
    }


    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Only GET requests reach the interceptor. A POST, for example, goes straight to the
        // delegate even if a local file would match its URL.
        if (("GET".equals(request.method, ignoreCase = true))) {
            val res = interceptor.shouldInterceptRequest(view as BHWebView2, request.url, request.requestHeaders)
            if (res != null) return res
        }
        return client?.shouldInterceptRequest(view, request)
    }

    override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail?): Boolean =
        client?.onRenderProcessGone(view, detail) ?: false

    override fun onReceivedLoginRequest(
        view: WebView?,
        realm: String?,
        account: String?,
        args: String?
    ) {
        client?.onReceivedLoginRequest(view, realm, account, args)
    }

    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        client?.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // Paired with loadStart from onPageStarted. Each call overwrites the previous timestamp,
        // so the last finished page is what counts.
        WebPerfReport.getInstance().loadEnd = System.currentTimeMillis()
        pageLoading = false
        client?.onPageFinished(view, url)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Filled only while blank, so the first started URL is kept and later navigations or
        // redirects do not replace it.
        if (WebPerfReport.getInstance().originUrl.isBlank() && url != null) {
            WebPerfReport.getInstance().originUrl = url
        }
        WebPerfReport.getInstance().loadStart = System.currentTimeMillis()
        pageLoading = true
        client?.onPageStarted(view, url, favicon)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // Any URL override between page start and finish is treated as a redirect. Overrides while
        // idle leave the flag untouched.
        if (pageLoading) {
            WebPerfReport.getInstance().redirect = true
        }
        return client?.shouldOverrideUrlLoading(view, url) ?: false
    }

    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        if (pageLoading) {
            WebPerfReport.getInstance().redirect = true
        }
        return client?.shouldOverrideUrlLoading(view, request) ?: false
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
        client?.onPageCommitVisible(view, url)
    }

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        client?.onUnhandledKeyEvent(view, event)
    }

    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        client?.onReceivedClientCertRequest(view, request)
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler?,
        host: String?,
        realm: String?
    ) {
        client?.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        // With a null error this becomes "error_ssl_null".
        WebPerfReport.getInstance().errorType = "error_ssl_" + error?.primaryError
        WebPerfReport.getInstance().reportOnClose()
        // With no delegate, the base WebViewClient behaviour applies, which cancels the load
        // rather than proceeding past the SSL error.
        client?.onReceivedSslError(view, handler, error) ?: super.onReceivedSslError(view, handler, error)
    }

    override fun onTooManyRedirects(view: WebView?, cancelMsg: Message?, continueMsg: Message?) {
        client?.onTooManyRedirects(view, cancelMsg, continueMsg)
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message?, resend: Message?) {
        client?.onFormResubmission(view, dontResend, resend)
    }

    override fun onLoadResource(view: WebView?, url: String?) {
        client?.onLoadResource(view, url)
    }

}
