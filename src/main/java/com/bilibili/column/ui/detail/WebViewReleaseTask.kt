/*
 * A Runnable that, when run, passes the held ColumnWebView to ColumnJsCall.sendPreLoadCallback and
 * does nothing else.
 */
package com.bilibili.column.ui.detail

import com.bilibili.column.web.ColumnJsCall
import com.bilibili.column.web.ColumnWebView

class WebViewReleaseTask(private val webView: ColumnWebView) : Runnable {

    override fun run() {
        ColumnJsCall.sendPreLoadCallback(webView)
    }
}
