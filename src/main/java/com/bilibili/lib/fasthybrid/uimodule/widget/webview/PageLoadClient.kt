/*
 * Reports WebView navigation and load results to the supplied callbacks. Both
 * shouldOverrideUrlLoading overloads defer to blockDetector, and a true result stops the WebView
 * from loading that URL. The progress bar shows on page start and hides on finish, just before
 * onLoad. Main-frame resource errors are reduced to the older four-argument form, which calls
 * onError, and SSL errors also reach onError after the default handling.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

class PageLoadClient(
    private val progressBar: ProgressBar,
    private val blockDetector: (url: String) -> Boolean,
    private val onError: (url: String, errorCode: Int, errorMessage: String) -> Unit,
    private val onLoad: (url: String) -> Unit
) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A null request or URL becomes "", so blockDetector always gets a string.
        val url = request?.url?.toString() ?: ""
        return blockDetector(url)
    }

    @Suppress("DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return blockDetector(url ?: "")
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        progressBar.visibility = View.VISIBLE
    }

    override fun onPageFinished(view: WebView, url: String) {
        progressBar.visibility = View.GONE
        onLoad(url)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // Failures of subresources such as images or scripts are ignored, and only main-document
        // errors are reported.
        if (request.isForMainFrame) {
            onReceivedError(
                view,
                error.errorCode,
                error.description.toString(),
                request.url.toString()
            )
        }
    }

    @Suppress("DEPRECATION")
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        onError(failingUrl, errorCode, description)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpError(view, request, errorResponse)
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler?, error: SslError) {
        // The default WebViewClient handling cancels the request, and onError then receives the
        // SSL primary error code with the fixed message "SslError".
        super.onReceivedSslError(view, handler, error)
        onError(error.url.toString(), error.primaryError, "SslError")
    }
}
