/*
 * Relays page events from the base page client to a WebViewCallback. Page start, finish and error
 * first run the parent's handling and then notify the callback; errors are also logged with their
 * code, description and URL. onUrlLoaded and handleUrl go only to the callback, and handleUrl
 * returns the callback's shouldOverrideUrl result, which is false unless overridden.
 */
package com.norraria.norraria.liveweb.ui.delegate

import android.graphics.Bitmap
import android.net.Uri
import android.webkit.WebView
import com.bilibili.lib.biliweb.BiliWebViewConfigHolder
import tv.danmaku.android.log.BLog

class LiveWebViewClient(holder: BiliWebViewConfigHolder, callback: WebViewCallback) : BiliWebViewConfigHolder.BasePageClient(holder) {

    private var callback: WebViewCallback = callback

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        callback.onPageStarted(view, url)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        callback.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // The description is not passed to the callback; only the log line below includes it.
        callback.onError(view, errorCode, failingUrl)
        BLog.e(
            "LiveWebViewClient", "onReceivedError(); " +
                    "errorCode=" + errorCode + ";" +
                    "desc=" + description + ";" +
                    "url=" + failingUrl
        )
    }

    override fun onUrlLoaded(uri: Uri?) {
        callback.onUriTriggered(uri)
    }

    override fun handleUrl(view: WebView?, url: String?): Boolean {
        return callback.shouldOverrideUrl(view, url)
    }
}
