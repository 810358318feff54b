/*
 * A ChromeCallback whose every method does nothing, so subclasses override only the events they
 * need; handleNewWindow returns false, which declines new-window requests.
 */
package com.norraria.norraria.liveweb.ui.delegate

import android.content.Intent
import android.os.Message
import android.webkit.WebView

abstract class DefaultChromeCallback : LiveWebViewChromeClient.ChromeCallback {
    override fun onTitleReceived(title: String?) {

    }

    override fun onFileChooser(intent: Intent) {

    }

    override fun handleNewWindow(view: WebView?, resultMsg: Message?): Boolean {
        return false
    }
}
