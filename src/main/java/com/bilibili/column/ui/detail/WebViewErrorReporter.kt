/*
 * Sends a column web view's collected errors to the sentinel monitor, and records page-load
 * failures on the web view itself. reportWebViewErrors converts each stored error to a string map
 * according to its type and passes it to reportError. reportError tags the event with the article
 * URL held in the shared articleUrl field, so that field must be set before reportError runs.
 */
package com.bilibili.column.ui.detail

import android.net.http.SslError
import android.os.Build
import android.webkit.ConsoleMessage
import android.webkit.WebResourceError
import com.bilibili.column.helper.SentinelManager
import com.bilibili.column.ui.widget.ColumnLoadErrorPage
import com.bilibili.column.web.ColumnWebView
import com.bilibili.opd.app.bizcommon.hybridruntime.web.WebViewError
import com.bilibili.opd.app.bizcommon.hybridruntime.web.WebErrorMaps

object WebViewErrorReporter {
    private var articleUrl: String? = null

    @JvmStatic
    fun reportWebViewErrors(currentWebView: ColumnWebView) {
        // Set first because reportError reads it for every event in this batch.
        articleUrl = currentWebView.articleUrl
        for (o in currentWebView.webViewErrors) {
            when (o) {
                is SslError -> {
                    val errors: Map<String, String> = WebErrorMaps.sslErrorToMap(o)
                    reportError(null, errors)
                }
                is WebViewError -> {
                    val errors = WebErrorMaps.errorToMap(o)
                    reportError(null, errors)
                }
                is ConsoleMessage -> {
                    val errors = WebErrorMaps.consoleMessageToMap(o)
                    reportError(null, errors)
                }
                else -> {
                    // WebResourceError is checked only from API 23 up; other unrecognized objects
                    // are dropped without a report.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && o is WebResourceError) {
                        val errors = WebErrorMaps.resourceErrorToMap(o)
                        reportError(null, errors)
                    }
                }
            }
        }
        // Clearing after the loop keeps the next call from reporting the same errors again.
        currentWebView.clearWebViewErrors()
    }

    private fun reportError(s: String?, map: Map<String, String>) {
        val sentinel = SentinelManager.getInstance().sentinel
        // With no sentinel, or a disabled one, the event is dropped silently.
        if (sentinel == null || !sentinel.isEnabled) {
            return
        }
        sentinel.createEvent("WebViewError", articleUrl)
                .putExtras(map)
                .error(s, null)
                .monitorBySucRate(false)
                .report()
    }

    @JvmStatic
    fun reportLoadFailure(currentWebView: ColumnWebView, i: Int) {
        val extras = HashMap<String, String>()
        extras["errorType"] = "webview_load_fail"
        // Maps the error page type to a code: TYPE_EMPTY gives "404", TYPE_NO_NETWORK "1004",
        // TYPE_ERROR "777", and anything else "0".
        val errorCode = when (i) {
            ColumnLoadErrorPage.TYPE_EMPTY -> 404
            ColumnLoadErrorPage.TYPE_NO_NETWORK -> 1004
            ColumnLoadErrorPage.TYPE_ERROR -> 777
            else -> 0
        }
        extras["code"] = errorCode.toString() + ""
        // Goes to the web view's own page extras rather than to the sentinel.
        currentWebView.reportPageExtras(extras)
    }
}
