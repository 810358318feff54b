/*
 * Forwards selected WebView chrome events to a ChromeCallback: received titles, file chooser
 * intents and new-window requests, whose Boolean result goes back to the WebView unchanged.
 * onShowWarningWhenProgressMax has an empty body, so the parent's handling of that event does not
 * run.
 */
package com.norraria.norraria.liveweb.ui.delegate

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.webkit.WebView
import com.bilibili.lib.biliweb.BiliWebViewConfigHolder

class LiveWebViewChromeClient(holder: BiliWebViewConfigHolder, callback: ChromeCallback) :
    BiliWebViewConfigHolder.BiliWebChromeClient(holder) {

    /**
     * Public and mutable so the receiver can be swapped after construction; each event reads the
     * current value.
     */
    var callback: ChromeCallback = callback

    override fun onShowWarningWhenProgressMax(uri: Uri?) {}

    override fun onReceivedTitle(view: WebView?, title: String?) {
        callback.onTitleReceived(title)
    }

    override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
        return callback.handleNewWindow(view, resultMsg)
    }

    override fun onStartFileChooserForResult(intent: Intent) {
        callback.onFileChooser(intent)
    }

    interface ChromeCallback {
        fun onTitleReceived(title : String?)
        fun onFileChooser(intent : Intent)
        fun handleNewWindow(view : WebView?, resultMsg : Message?): Boolean
    }
}
