/*
 * Runs as a Bolts continuation on a task's string result, evaluating that text as JavaScript in
 * the wrapped WebView when it is non-empty; failures are logged and swallowed, and the
 * continuation always yields null.
 */
package com.bilibili.app.comm.bh.report

import android.os.Build
import android.text.TextUtils
import android.util.Log
import bolts.Continuation
import bolts.Task
import com.bilibili.app.comm.hybrid.WebViewWrapper
import app.player.ErrorLogger2

class ScriptResultHandler(private val webView: WebViewWrapper) : Continuation<String?, Void?> {
    override fun then(task: Task<String?>): Void? = handleResult(task)

    fun handleResult(task: Task<String?>): Void? {
        val js = task.result
        if (!TextUtils.isEmpty(js)) {
            try {
                // On versions older than KitKat the script is dropped without any log.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascriptWithCallback(js, null)
                }
            } catch (e: Exception) {
                Log.e("BiliWebMonitor", "evaluateJavascript fail!${e.localizedMessage}")
                ErrorLogger2.logError(e)
            }
        }
        return null
    }
}
