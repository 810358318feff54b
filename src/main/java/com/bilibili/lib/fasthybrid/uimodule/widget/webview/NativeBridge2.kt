/*
 * Receives JSON strings posted from page JavaScript and routes them. postMessage parses api,
 * callbackId and options, and offers them first to appPageCallHandler. Only when that handler
 * returns false does it try the navigation handler, which runs on the main thread with a call
 * monitor that does nothing. Every path returns null to JavaScript.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.webview

import android.webkit.JavascriptInterface
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.ability.NavigationHandler
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import org.json.JSONObject

class NativeBridge2(
    private val packageInfo: AppPackageInfo,
    private val hybridContext: HybridContext,
    private val appPageCallHandler: (api: String, callbackId: String, data: JSONObject) -> Boolean,
    private val webviewCallHandler: (message: Any, next: String) -> Unit
) {
    /**
     * Built on first use from the package's app info and tab bar config.
     */
    private val navigationAbility by lazy {
        NavigationHandler(packageInfo.appInfo, packageInfo.configs.tabBar)
    }

    @Suppress("unused")
    @JavascriptInterface
    fun postMessage(dataJson: String?): String? {
        if (dataJson.isNullOrEmpty()) {
            SmallAppReporter.logDebug("webview_jsbridge", "post null data")
            return null
        }
        val requestData: JSONObject
        try {
            // A payload that is not a JSON object, such as "[1]" or plain text, throws, so it is
            // reported with the raw string and dropped.
            requestData = JSONObject(dataJson)
        } catch (ignored: Exception) {
            SmallAppReporter.reportEvent(
                "communication",
                "nativeComponent",
                packageInfo.appInfo.clientID,
                "webview_jsbridge post invalid json data $dataJson"
            )
            return null
        }

        // optString gives "" for a missing key, and optJSONObject gives null when options is
        // absent or not an object.
        val callbackId = requestData.optString("callbackId")
        val apiName = requestData.optString("api")
        val options = requestData.optJSONObject("options")

        // A true return means the page handler took the call and nothing else runs.
        if (!appPageCallHandler(apiName, callbackId, options)) {
            when {
                apiName in navigationAbility.getMethodNames() -> {
                    MainThread2.runOnMainThreadOrPost {
                        // Null options become "{}" before they reach the navigation handler.
                        val optionsStr = options?.toString() ?: "{}"
                        navigationAbility.invoke2(
                            hybridContext,
                            apiName,
                            optionsStr,
                            callbackId,
                            emptyCallback
                        )
                    }
                }
                apiName == "getEnv" -> { }
            }
        }
        return null
    }

    companion object {
        /**
         * Shared no-op monitor, so the start and end of navigation calls are not observed.
         */
        private val emptyCallback =
            object : CallMonitor {
                override fun onCallStart(func: String?, funcName: String) {

                }

                override fun onCallEnd(jsonResult: Any, callbackId: String?) {
                }
            }
    }
}
