/*
 * Exposes one bridge method that starts downloading a game subpackage and returns a task id at
 * once. Download progress, success and failure reach the page later as "subpackage" events that
 * carry the same id. invokeSync finds the requested entry in gameConfig and reuses the id of a
 * download still recorded in subpackageIds. Otherwise it takes a fresh id from nextId, subscribes
 * the two callbacks to GamePackageLoader.downloadSubPackage and adds that subscription to
 * subscriptions. The callbacks drop the map entry when a final result or error arrives, so a later
 * call starts a new download, and release() cancels every subscription.
 */
package com.bilibili.lib.fasthybrid.ability.game

import android.os.SystemClock
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.SubPackageStatus
import com.bilibili.lib.fasthybrid.packages.exceptions.SubPackageException
import com.bilibili.lib.fasthybrid.packages.game.GamePackageLoader
import com.bilibili.lib.fasthybrid.packages.game.GameConfig
import com.bilibili.lib.fasthybrid.packages.game.GameSubPackage
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import java.lang.ref.WeakReference
import org.json.JSONObject
import app.player.ErrorReporter2
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription

/**
 * tempRootPath, appInfo and gsp are passed to the download, and callHandler receives the resulting
 * page events.
 */
class GameSubPackageLoader(
        private val tempRootPath: String,
        private val appInfo: AppInfo,
        private val gameConfig: GameConfig,
        private val callHandler: MessageReceiver
) : HybridAbility {
    /**
     * Set only by release().
     */
    var disposed = false
    override fun isEnabled() = disposed
    override fun getMethodNames(): Array<String> = supportedMethods

    override fun invokeSync(methodName: String, data: String?, args: String?, invoker: CallMonitor): String? {
        // If the arguments cannot be parsed, the caller gets an invalid-argument result string
        // instead of an exception.
        val json = BridgeArgs.parseJsonArg(methodName, data, args, null) ?: return BridgeArgs.invalidArgResult(methodName, data).toString()
        val name = BridgeArgs.readFastJsonParam(json, "name", "", methodName, args, null) as String? ?: return BridgeArgs.missingParamsResult(methodName, "name").toString()
        // The first config entry whose name or root equals the argument wins, and it must have a
        // non-empty url; a name that matches nothing is reported the same way as a missing "name".
        val gsp = (gameConfig.subpackages.firstOrNull { (it.name == name || it.root == name) && it.url.isNotEmpty() })
                ?: return BridgeArgs.missingParamsResult(methodName, "name").toString()
        // A subpackage that is still loading keeps its task id
        val id = subpackageIds[gsp]
        // A repeat request subscribes nothing new, so the caller only receives the events of the
        // download already running under this id.
        if (id != null) {
            return """
                            {"code":0, "msg":"", "data": {"id":$id}}
                        """.trimIndent()
        }
        // Ids start at 1 and grow by one per new download: the first task gets 1 and leaves nextId
        // at 2.
        val newId = nextId++
        val callback = WeakReference(callHandler)
        // elapsedRealtime is monotonic, so the reported duration is unaffected by wall-clock
        // changes.
        val startTime = SystemClock.elapsedRealtime()
        val subscription = GamePackageLoader.downloadSubPackage(tempRootPath, appInfo, gsp)
                .subscribe(LoadResultCallback(callback, newId, startTime, gsp),
                        LoadErrorCallback(gsp, callback, newId))
        // Registered in the composite so that release() can unsubscribe it.
        subscription.addSubscription(subscriptions)
        subpackageIds[gsp] = newId
        return """
                            {"code":0, "msg":"", "data": {"id":$newId}}
                        """.trimIndent()
    }

    /**
     * CompositeSubscription.clear unsubscribes every download but leaves the composite usable for
     * later subscriptions.
     */
    override fun release() {
        disposed = true
        subscriptions.clear()
    }

    /**
     * Turns each status emitted by the download stream into one page event tagged with this task's
     * id.
     */
    private inner class LoadResultCallback(
            private val receiverRef: WeakReference<MessageReceiver>,
            private val id: Int,
            private val startTime: Long,
            private val gsp: GameSubPackage
    ) : Action1<SubPackageStatus> {
        override fun call(s: SubPackageStatus) {
            handleLoadResult(s)
        }

        private fun handleLoadResult(result: SubPackageStatus) {
            val receiver = receiverRef.get()
            // If the receiver has been collected, the status is ignored entirely, including the
            // subpackageIds cleanup below.
            if (receiver != null) {
                val resultJson: JSONObject = when (result.state) {
                    // A progress event leaves the task in subpackageIds, so repeat requests keep
                    // getting this id.
                    0 -> {
                        buildJsonObject {
                            put("type", "subpackage")
                            put("event", "onProgressUpdate")
                            put("id", id)
                            put("data", buildJsonObject {
                                put("name", result.subPackage.name)
                                put("root", result.subPackage.root)
                                put("progress", result.progress)
                                put("totalBytesWritten", result.totalBytesWritten)
                                put("totalBytesExpectedToWrite", result.totalBytesExpectedToWrite)
                            })
                        }
                    }
                    1 -> {
                        // Duration runs from the invokeSync call to this status, tagged "remote";
                        // state 2 below differs only by the "local" tag.
                        SmallAppReporter.reportDuration("loadSubpackage", "loadSuccess", SystemClock.elapsedRealtime() - startTime, appInfo.clientID, kv = *arrayOf("type", "remote", "name", gsp.name, "url", gsp.url))
                        // Removing the entry lets a later request for the same subpackage start a
                        // fresh task.
                        subpackageIds.remove(gsp)
                        buildJsonObject {
                            put("type", "subpackage")
                            put("event", "success")
                            put("id", id)
                            put("data", buildJsonObject {
                                put("entry", result.subPackage.entry)
                            })
                        }
                    }
                    2 -> {
                        SmallAppReporter.reportDuration("loadSubpackage", "loadSuccess", SystemClock.elapsedRealtime() - startTime, appInfo.clientID, kv = *arrayOf("type", "local", "name", gsp.name, "url", gsp.url))
                        subpackageIds.remove(gsp)
                        buildJsonObject {
                            put("type", "subpackage")
                            put("event", "success")
                            put("id", id)
                            put("data", buildJsonObject {
                                put("entry", result.subPackage.entry)
                            })
                        }
                    }
                    3 -> {
                        // The reported ret is the SubPackageException code when there is one,
                        // otherwise 100; for example, an IOException gives 100.
                        val ret = when (result.t) {
                            null -> {
                                100
                            }
                            is SubPackageException -> (result.t as SubPackageException).code

                            else -> 100
                        }

                        SmallAppReporter.reportEvent("loadSubpackage", "loadFail", appInfo.clientID, result.t?.message ?: "unknown", kv = *arrayOf("name", gsp.name, "entry", gsp.entry, "url", gsp.url, "md5", gsp.md5, "ret", ret.toString()))

                        subpackageIds.remove(gsp)
                        buildJsonObject {
                            put("type", "subpackage")
                            put("event", "fail")
                            put("id", id)
                            put("data", buildJsonObject {
                                put("msg", result.t?.message ?: "unknown")
                            })
                        }
                    }
                    else -> {
                        // Any other state delivers an empty object to the page.
                        JSONObject()
                    }

                }
                receiver.deliverToPage(resultJson, "")
            }
        }
    }

    /**
     * Handles the stream's onError, which is separate from a status whose state is 3.
     */
    private inner class LoadErrorCallback(
            private val gsp: GameSubPackage,
            private val receiverRef: WeakReference<MessageReceiver>,
            private val id: Int
    ) : Action1<Throwable> {
        override fun call(t: Throwable) {
            handleLoadError(t)
        }

        private fun handleLoadError(e: Throwable) {
            ErrorReporter2.report(e)
            // Unlike the status path, this cleanup runs even when the receiver is gone.
            subpackageIds.remove(gsp)
            // The ret value is fixed at 100 here, whatever the throwable type.
            SmallAppReporter.reportEvent("loadSubpackage", "loadFail", appInfo.clientID, e.message, kv = *arrayOf("name", gsp.name, "entry", gsp.entry, "url", gsp.url, "md5", gsp.md5, "ret", 100.toString()))

            receiverRef.get()?.deliverToPage(buildJsonObject {
                put("type", "subpackage")
                put("event", "fail")
                put("id", id)
                put("data", buildJsonObject {
                    put("msg", e.message)
                })
            }, "")
        }
    }

    /**
     * Never reset, so ids stay unique for the whole life of this instance, even across release().
     */
    private var nextId = 1
    private val supportedMethods = arrayOf(
            "createLoadSubpackageTask"
    )
    private val subscriptions = CompositeSubscription()
    /**
     * Keyed by the config's own GameSubPackage objects, so a repeat lookup finds the same key that
     * was stored.
     */
    private val subpackageIds = mutableMapOf<GameSubPackage, Int>()
}
