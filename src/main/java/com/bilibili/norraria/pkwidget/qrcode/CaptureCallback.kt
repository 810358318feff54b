/*
 * Receives decode results and preview restarts, and supplies the handler that decode outcomes are
 * posted to.
 */
package com.bilibili.norraria.pkwidget.qrcode

import android.os.Handler
import com.google.zxing.Result

interface CaptureCallback {
    fun onResult(rawResult: Result)
    fun onPreviewRestarted()
    fun getHandler(): Handler?
}
