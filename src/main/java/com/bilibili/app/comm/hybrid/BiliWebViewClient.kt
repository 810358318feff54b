/*
 * Base callback class for BiliWebView page events, with a no-op or default answer for each event,
 * so subclasses override only what they need. Both intercept entry points go through interceptUri,
 * which returns null, so no response is intercepted unless a subclass overrides them.
 * Request-based overriding hands off to the URL form. Callbacks that carry a handler release it by
 * default: cancelled requests and dialogs are cancelled, and auth requests are hidden.
 */
package com.bilibili.app.comm.hybrid

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.KeyEvent
import android.webkit.RenderProcessGoneDetail
import com.bilibili.app.comm.bh.interfaces.AuthCredentials
import com.bilibili.app.comm.bh.interfaces.ClientCallback
import com.bilibili.app.comm.bh.interfaces.HttpAuthCallback
import com.bilibili.app.comm.bh.interfaces.HttpAuthHandler2
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse
import com.bilibili.app.comm.bh.interfaces.WebRequest
import com.bilibili.app.comm.bh.interfaces.WebResourceError2

open class BiliWebViewClient {
    open fun shouldInterceptRequest(view: BiliWebView, request: WebRequest): InterceptedResponse? {
        return interceptUri(view, request.getUri())
    }

    /**
     * Shared target of shouldInterceptRequest and shouldInterceptUrl; a null result means no
     * intercepted response.
     */
    private fun interceptUri(view: BiliWebView, request: Uri?): InterceptedResponse? {
        return null
    }

    open fun shouldInterceptUrl(view: BiliWebView, url: String): InterceptedResponse? {
        return interceptUri(view, Uri.parse(url))
    }

    open fun onPageStarted(view: BiliWebView?, url: String?) {
    }

    open fun onPageStartedWithFavicon(view: BiliWebView?, url: String?, favicon: Bitmap?) {
    }

    open fun onPageFinished(view: BiliWebView?, url: String?) {
    }

    open fun shouldOverrideUrl(view: BiliWebView?, url: String?): Boolean {
        return false
    }

    open fun shouldOverrideRequest(view: BiliWebView?, request: WebRequest?): Boolean {
        // A null request, or a null Uri, becomes the text "null" here, because Kotlin's toString
        // on a null receiver yields that string. So shouldOverrideUrl never receives null from
        // this path.
        return shouldOverrideUrl(view, request?.getUri().toString())
    }

    open fun onReceivedError(view: BiliWebView?, errorCode: Int, description: String?, failingUrl: String?) {
    }

    open fun onReceivedRequestError(view: BiliWebView?, request: WebRequest?, error: WebResourceError2?) {
    }

    open fun onReceivedResponse(view: BiliWebView?, request: WebRequest?, response: InterceptedResponse?) {
    }

    open fun onUpdateVisitedHistory(view: BiliWebView?, url: String?, isReload: Boolean) {
    }

    open fun onFormResubmit(view: BiliWebView?, dontResend: Message?, resend: Message?) {
    }

    open fun onCreateWindow(view: BiliWebView?, isDialog: Message?, resultMsg: Message?) {
    }

    /**
     * Cancels by default; an override that skips this call leaves the callback uncancelled.
     */
    open fun onRequestCancelled(view: BiliWebView?, callback: ClientCallback?) {
        if (callback != null) callback.cancel()
    }

    open fun onJsDialog(view: BiliWebView?, callback: HttpAuthCallback?, origin: String?, message: String?) {
        callback?.cancel()
    }

    open fun onScaleChanged(view: BiliWebView?, oldScale: Float, newScale: Float) {
    }

    open fun onHttpAuthRequest(view: BiliWebView?, handler: HttpAuthHandler2?, credentials: AuthCredentials?) {
        handler?.onHide()
    }

    open fun onUnhandledKeyEvent(webview: BiliWebView?, event: KeyEvent?) {
    }

    open fun shouldOverrideKeyEvent(view: BiliWebView?, event: KeyEvent?): Boolean {
        return false
    }

    open fun onReceivedLoginRequest(view: BiliWebView?, realm: String?, account: String?, args: String?) {
    }

    open fun onPageCommitVisible(view: BiliWebView?, url: String?) {

    }

    /**
     * Returns false by default, reporting the loss of the render process as not handled.
     */
    open fun onRenderProcessGone(view: BiliWebView?, detail: RenderProcessGoneDetail?): Boolean {
        return false

    }
}
