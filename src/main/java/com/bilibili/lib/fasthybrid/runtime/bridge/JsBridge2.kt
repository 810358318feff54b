package com.bilibili.lib.fasthybrid.runtime.bridge

import android.webkit.JavascriptInterface
import app.player.ErrorReporter2
import com.alibaba.fastjson.JSON
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.debugtool.DebugTool
import com.bilibili.lib.fasthybrid.runtime.jscore.JsCore
import com.bilibili.lib.fasthybrid.runtime.render.x5.SAWebView
import com.bilibili.lib.fasthybrid.runtime.v8.V8JsCore
import com.bilibili.lib.fasthybrid.uimodule.ComponentActionDispatcher
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.io.File

class JsBridge2(val webViewCallHandler: HybridContextHolder) : HybridContextHolder by webViewCallHandler {

    private val componentActionDispatcher by lazy { ComponentActionDispatcher() }

    /**
     * Results from native components go back to the web view through respond.
     */
    private val resultCallback: (Any) -> Unit = { data -> respond(data) }

    private lateinit var jsCoreCallHandler: MessageReceiver

    override fun release() {
        webViewCallHandler.release()
    }

    lateinit var packageInfo: AppPackageInfo

    fun setJsCoreCallHandler(jsCoreCallHandler: MessageReceiver) {
        this.jsCoreCallHandler = jsCoreCallHandler
    }

    fun release3() {
    }

    @JavascriptInterface
    fun require(path: String?): String? {
        // A null or empty path returns null without touching the filesystem.
        if (path.isNullOrEmpty()) return null
        return try {
            val basePath = packageInfo.baseScriptInfo.rootPath
            val baseDir = File(basePath, ".").canonicalFile
            // canonicalFile resolves ".." and symlinks before the containment check. "../x.js"
            // under "/pkg/root" becomes "/pkg/x.js", which fails the check and returns null.
            val file = File(basePath, path).canonicalFile
            if (!isInsideDir(baseDir, file)) return null
            file.readText()
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            null
        }
    }

    private fun isInsideDir(baseDir: File, file: File): Boolean {
        val base = baseDir.path
        // Prefix ends in a separator so a sibling like "/pkg/root2/a.js" never matches base
        // "/pkg/root". The base directory itself is rejected, since its path has no trailing
        // separator.
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return file.path.startsWith(prefix)
    }


    @Suppress("unused")
    @JavascriptInterface
    fun postMessage(dataJson: String?) {
        if (dataJson == null) {
            return
        }
        var event: JSONObject
        try {
            event = JSONObject(dataJson)
        } catch (e: Exception) {
            // Text that is not JSON is still forwarded raw to the page, not dropped.
            jsCoreCallHandler.deliverToPage(dataJson, callbackId)
            BLog.w(TAG, "webview postMessage dataJson invalid : $dataJson")
            return
        }
        val type: String
        try {
            type = event.getString("type")  // message type
        } catch (e: Exception) {
            // An object without a "type" is forwarded unchanged as the raw string.
            jsCoreCallHandler.deliverToPage(dataJson, callbackId)
            return
        }
        when (type) {
            "first-screen-display" -> {
                respondText(event.optString("data") ?: "")
            }

            "debug" -> {
                // forwards vconsole log entries to the debug console of the current app
                try {
                    val vConsole = event.getString("event")
                    if ("vconsole" == vConsole) {
                        val logType = event.getString("handler")
                        val appId = hybridContext?.appInfo?.appId ?: ""
                        DebugTool.getConsole(appId)?.let { vconsole ->
                            val arr = JSON.parseArray(event.getString("value"))
                            vconsole.logJsonToConsole(arr, logType)
                        }
                    }

                } catch (e: Exception) {
                    BLog.w(TAG, "webview postMessage dataJson invalid : $dataJson", e)
                }
            }

            "native-component" -> {
                componentActionDispatcher
                    .onEvent(dataJson, event, packageInfo, this, resultCallback)
            }

            "render-loaded" -> {
                // The web view holder is released before the event is delivered to the page.
                release()
                jsCoreCallHandler.deliverToPage(event, callbackId)
            }

            else -> {
                jsCoreCallHandler.deliverToPage(event, callbackId)
            }
        }
    }

    /**
     * 需要处理同步消息调用的情况
     */
    @Suppress("unused")
    @JavascriptInterface
    @Throws(InterruptedException::class)
    fun callNative(methodName: String, dataJson: String?, callbackSig: String?): String? {
        // Throws if setJsCoreCallHandler was never called. Core types other than V8JsCore and
        // JsCore get null.
        val core = jsCoreCallHandler
        return if (core is V8JsCore) {
            core.jsCoreBridge
                .invokeNative(methodName, dataJson, callbackSig, webViewCallHandler as SAWebView)
        } else if (core is JsCore) {
            core.jsCoreBridge
                .invokeNative(methodName, dataJson, callbackSig, webViewCallHandler as SAWebView)
        } else {
            null
        }

    }

    @Suppress("unused")
    @JavascriptInterface
    @Throws(InterruptedException::class)
    fun callNative(methodName: String, dataJson: String?): String? {
        val core = jsCoreCallHandler
        return if (core is V8JsCore) {
            core.jsCoreBridge
                .invokeNative(methodName, dataJson, webViewCallHandler as SAWebView)
        } else if (core is JsCore) {
            core.jsCoreBridge
                .invokeNative(methodName, dataJson, webViewCallHandler as SAWebView)
        } else {
            null
        }

    }

    companion object {
        private const val TAG = "fastHybrid"
    }
}
