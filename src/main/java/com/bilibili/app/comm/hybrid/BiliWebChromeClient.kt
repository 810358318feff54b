/*
 * An open base class of web chrome hooks that does nothing by default, so a subclass overrides
 * only the events it cares about. Most hooks are empty, return null, or return false. A few answer
 * their callback at once: geolocation requests get true for both flags, and storage quota requests
 * are answered through onTimeout.
 */
package com.bilibili.app.comm.hybrid

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import com.bilibili.app.comm.bh.interfaces.ConsoleMessage
import com.bilibili.app.comm.bh.interfaces.GeolocationCallback
import com.bilibili.app.comm.bh.interfaces.JsPromptCallback
import com.bilibili.app.comm.bh.interfaces.JsResult2
import com.bilibili.app.comm.bh.interfaces.QuotaCallback
import com.bilibili.app.comm.bh.interfaces.ResultCallback
import com.tencent.smtt.sdk.WebChromeClient

open class BiliWebChromeClient {

    open fun onProgressChanged(view: BiliWebView?, newProgress: Int) {}

    open fun onReceivedIcon(view: BiliWebView?, icon: Bitmap?) {}

    open fun getDefaultVideoPoster(): Bitmap? = null

    open fun onReceivedTouchIconUrl(
        view: BiliWebView?,
        url: String?,
        precomposed: Boolean
    ) {
    }

    open fun onShowCustomView(view: View?, callback: CustomViewCallback?) {}

    open fun onShowCustomViewWithOrientation(
        view: View?,
        requestedOrientation: Int,
        callback: CustomViewCallback?
    ) {
    }

    open fun onHideCustomView() {}

    open fun onCreateWindow(
        view: BiliWebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ) = false

    open fun onRequestFocus(view: BiliWebView?) {}
    open fun onPageFocus(view: BiliWebView?) {}
    open fun getVideoLoadingProgressView(): View? = null

    open fun isDefaultEnabled() = true

    open fun onReceivedTitle(view: BiliWebView?, title: String?) {}

    open fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationCallback
    ) {
        // Passes true for both flags for every origin, so by default any requesting origin gets
        // the same answer and no prompt is shown.
        callback.invoke(origin, true, true)
    }

    open fun onCloseWindow() {}

    open fun onJsAlert(
        view: BiliWebView?,
        url: String?,
        message: String?,
        result: JsResult2?
    ) = false

    open fun onJsConfirm(
        view: BiliWebView?,
        url: String?,
        message: String?,
        result: JsResult2?
    ) = false

    open fun onJsPrompt(
        view: BiliWebView?,
        url: String?,
        message: String?,
        result: JsResult2?
    ) = false

    open fun onJsBeforeUnload(
        view: BiliWebView?,
        url: String?,
        message: String?,
        defaultValue: String?,
        callback: JsPromptCallback?
    ) = false

    open fun onExceededDatabaseQuota(
        url: String?,
        databaseIdentifier: String?,
        currentQuota: Long,
        estimatedSize: Long,
        totalUsedQuota: Long,
        quotaUpdater: QuotaCallback?
    ) {
        // Answers at once by handing estimatedSize back through onTimeout, so the page gets the
        // size it asked for.
        quotaUpdater?.onTimeout(estimatedSize)
    }

    open fun onReachedMaxAppCacheSize(
        requiredStorage: Long,
        quota: Long,
        quotaUpdater: QuotaCallback?
    ) {
        // Unlike the database case, this passes back the current quota rather than
        // requiredStorage. For example, with requiredStorage 10 and quota 5, the value 5 is
        // reported.
        quotaUpdater?.onTimeout(quota)
    }

    open fun onConsoleMessage(consoleMessage: ConsoleMessage?) = false

    open fun onFileChooserAccept(valueCallback: ResultCallback<Array<String>>?) {

    }

    open fun onShowFileChooser(
        view: BiliWebView?,
        valueCallback: ResultCallback<Array<Uri>>?,
        options: FileChooserOptions?
    ) = false


    /**
     * Abstract, so a concrete subclass must supply the values inherited from the imported
     * WebChromeClient.FileChooserParams before onShowFileChooser can be given one.
     */
    abstract class FileChooserOptions : WebChromeClient.FileChooserParams()

    /**
     * Declares no members, so receivers of onShowCustomView can only pass it along or keep it.
     */
    interface CustomViewCallback {}

}
