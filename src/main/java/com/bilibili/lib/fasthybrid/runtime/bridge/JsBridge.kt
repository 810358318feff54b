/*
 * Routes messages posted from script to page pipelines by page ID, wrapping valid JSON objects,
 * and forwards native calls to a dispatcher. Every native call waits on a one-shot latch that
 * importAbilities opens once its IO-thread package load ends, whether or not it succeeded, so
 * importAbilities must run before any call can return. destroy also waits on that latch before
 * releasing the dispatcher.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import android.os.SystemClock
import android.webkit.JavascriptInterface
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.jscore.JsCore
import java.util.LinkedHashMap
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import rx.Completable
import rx.schedulers.Schedulers

class JsBridge(
    private val jsCore: JsCore,
    private val pipelineMap: LinkedHashMap<String, JsBridge2>
) : MessageReceiver {

    private val nativeDispatcher = NativeBridge2(false, jsCore.belongingRuntime)
    private var packageInfo: AppPackageInfo? = null
    private val readyLatch = CountDownLatch(1)

    /**
     * JS层调用注入的 JS Interface
     */
    @JavascriptInterface
    override fun postMessage(dataJson: String?, pageId: String?) {
        var isJSON = false
        // Absent data and the literal strings "null" and "undefined" are dropped without reaching
        // any pipeline.
        if (dataJson != null && dataJson != "null" && dataJson != "undefined") {
            try {
                // JSONObject accepts only objects, so an array such as "[1,2]" fails here and is
                // delivered as a plain string.
                JSONObject(dataJson)
                isJSON = true
            } catch (e: Exception) {
                SmallAppReporter.logWarning("jscoreBridge", "postMessage dataJson is not a Json",
                    packageInfo?.appInfo?.appId, report = false)
            }
            // Page "0" targets the last pipeline in the map's iteration order, "-1" broadcasts to
            // all of them, and any other ID is looked up directly, doing nothing when it is
            // absent.
            when (pageId) {
                "0" -> {
                    // deliver to the last registered pipeline
                    var lastPipeline: JsBridge2? = null
                    pipelineMap.entries.forEach {
                        lastPipeline = it.value
                    }
                    lastPipeline?.respond(if (isJSON) JsObject(dataJson) else dataJson)
                }
                "-1" -> {
                    pipelineMap.entries.forEach {
                        it.value?.respond(if (isJSON) JsObject(dataJson) else dataJson)
                    }
                }
                else -> {
                    pipelineMap[pageId]?.respond(if (isJSON) JsObject(dataJson) else dataJson)
                }
            }
        }
    }


    override fun deliverToPage(dataJson: Any, pageId: String) {
    }

    @JavascriptInterface
    fun callNative(methodName: String, dataJson: String?, callbackSig: String?): String? {
        readyLatch.await()
        // The JsCore itself is passed as the page host that receives the call.
        return nativeDispatcher.invoke3(methodName, dataJson, callbackSig, jsCore as PageHost)
    }

    /**
     * JS层调用_nativeModules层调用native这里先freeze一波
     * @param dataJson 调用传递的参数
     */
    @JavascriptInterface
    fun callNative(methodName: String, dataJson: String?): String? {
        readyLatch.await()
        return nativeDispatcher.invoke3(methodName, dataJson, null, jsCore as PageHost)
    }

    fun invokeNative(methodName: String, dataJson: String?, callbackSig: String?, receiver: PageHost): String? {
        readyLatch.await()
        return nativeDispatcher.invoke3(methodName, dataJson, callbackSig, receiver)
    }

    fun invokeNative(methodName: String, dataJson: String?, receiver: PageHost): String? {
        readyLatch.await()
        return nativeDispatcher.invoke3(methodName, dataJson, null, receiver)
    }


    fun destroy() {
        pipelineMap.clear()
        // Without a package the latch is never opened, so waiting here would block forever.
        if (packageInfo != null) {
            readyLatch.await()
        }
        nativeDispatcher.destroy()
    }

    fun importAbilities(packageInfo: AppPackageInfo) {
        this.packageInfo = packageInfo
        val startTime = SystemClock.elapsedRealtime()
        Completable.fromAction {
            try {
                nativeDispatcher.bridge.loadPackage(packageInfo)
            } finally {
                // Counted down in finally so that a failed load still releases waiting callers
                // instead of leaving them blocked.
                readyLatch.countDown()
            }
        }.subscribeOn(Schedulers.io())
            .subscribe(ImportCostLogger(packageInfo, startTime), ImportErrorHandler(packageInfo))
        // Runs on the calling thread right after subscribing, so it may complete before
        // loadPackage has run.
        nativeDispatcher.setPackageInfo(packageInfo)
    }

}
