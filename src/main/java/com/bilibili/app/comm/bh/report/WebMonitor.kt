/*
 * Holds a single shared instance that injects a load-report script into WebViews and forwards the
 * measured load duration to APM reporting. inject reads the script from a mod resource or, failing
 * that, the app assets, turns it into text on a background thread, then evaluates it on the UI
 * thread. setPageUrl must run before reportLoadDuration, which sends only while a page URL is set
 * and clears it afterwards, so each set URL yields at most one report.
 */
package com.bilibili.app.comm.bh.report

import android.content.Context
import android.util.Log
import bolts.Task
import com.bilibili.app.comm.hybrid.WebViewWrapper
import com.bilibili.base.BiliContext
import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.mod.ModResourceClient
import tv.danmaku.bili.report.platform.misaka.apm.api.MisakaApm
import app.player.ErrorLogger2
import java.io.FileInputStream
import java.io.InputStream
import java.util.HashMap

class WebMonitor private constructor() {

    private var pageUrl: String? = null
    private var scriptTask: Task<String?>? = null

    fun setPageUrl(url: String?) {
        pageUrl = url
    }

    /**
     * Does nothing when the feature flag is off; a missing stream leaves no task started.
     */
    fun inject(webView: WebViewWrapper) {
        if (isEnabled()) {
            Log.d("BiliWebMonitor", "Inject, start")
            val stream = openScriptStream(webView.getContext()!!)
            evaluateScript(webView, stream)
        }
    }

    private fun openScriptStream(context: Context): InputStream? {
        val resource = ModResourceClient.getInstance().getResource(context, "fe", "app-load-report")
        return try {
            if (resource.isAvailable) {
                val file = resource.findFile("app-load-report.js")
                // Falls back to the bundled asset when the mod is available but lacks the file.
                if (file != null) FileInputStream(file)
                else BiliContext.getApplication()!!.assets.open("app-load-report.js")
            } else {
                BiliContext.getApplication()!!.assets.open("app-load-report.js")
            }
        } catch (e: Exception) {
            ErrorLogger2.logError(e)
            Log.e("BiliWebMonitor", "get js input stream failed, ${e.localizedMessage}")
            null
        }
    }

    private fun evaluateScript(webView: WebViewWrapper, stream: InputStream?) {
        stream?.let {
            scriptTask = Task.callInBackground(StreamReader(it))
            scriptTask!!.continueWith(ScriptResultHandler(webView), Task.UI_THREAD_EXECUTOR)
        }
    }

    private fun isEnabled(): Boolean {
        // The flag defaults to on when the config has no value.
        return BLConfig.getEnabledConfig().get("ff_webview_monitor_enable", true)!!
    }

    fun reportLoadDuration(duration: String?) {
        if (duration != null && !pageUrl.isNullOrBlank()) {
            val data = HashMap<String, String>()
            data["event"] = "webview_performance"
            data["load_duration"] = duration
            data["url"] = pageUrl!!
            MisakaApm.reportSampled(100010L, data, false, 1) { true }
            resetPageUrl()
            Log.d("BiliWebMonitor", "reported:$pageUrl $duration")
        }
    }

    fun resetPageUrl() {
        // An empty string, not null, is stored, and it still blocks reporting because blank URLs
        // fail the check.
        pageUrl = ""
    }

    private object WebMonitorHolder {
        private val instance = WebMonitor()
        fun get(): WebMonitor = instance
    }

    companion object {
        @JvmStatic
        fun getInstance(): WebMonitor = WebMonitorHolder.get()
    }
}
