/*
 * Receiver for WebView page events whose methods default to doing nothing, so subclasses override
 * only what they need; shouldOverrideUrl returns false unless overridden.
 */
package com.norraria.norraria.liveweb.ui.delegate

import android.net.Uri
import android.webkit.WebView

abstract class WebViewCallback {
    open fun onPageStarted(view: WebView?, url: String?) {

    }

    open fun onPageFinished(view: WebView?, url: String?) {

    }

    open fun onError(view: WebView?, errorCode: Int, failingUrl: String?) {

    }

    open fun onUriTriggered(uri: Uri?) {

    }

    open fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
        return false
    }
}
