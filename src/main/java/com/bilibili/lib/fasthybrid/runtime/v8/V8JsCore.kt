/*
 * Runs a small app's service-layer JavaScript in a V8 engine and connects it to the native
 * JsBridge. The constructor installs the global objects `bl`, `App` and `Service`;
 * `Service.postMessage` and `Service.callNative` route JS calls into the bridge. Calls from native
 * into JS that go through `callJsSubject` pass `bufferUntil` with the first state of at least 4 as
 * its trigger, so they are held until the business scripts have loaded. `loadBiz` drives the state
 * from 0 to 4 by loading the base script, then the business scripts. `destroy` completes the
 * state, drops subscriptions and shuts the engine down.
 */
package com.bilibili.lib.fasthybrid.runtime.v8

import android.app.Application
import android.content.Context
import com.alibaba.fastjson.JSON
import com.bilibili.base.MainThread2
import com.bilibili.commons.exception.ExceptionFormatter
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.BaseScriptInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.AppRuntime
import com.bilibili.lib.fasthybrid.runtime.BehaviorStateHolder
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.StateHolder
import com.bilibili.lib.fasthybrid.runtime.bridge.CallCostMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.JsBridge
import com.bilibili.lib.fasthybrid.runtime.bridge.JsBridge2
import com.bilibili.lib.fasthybrid.runtime.bridge.JsObject
import com.bilibili.lib.fasthybrid.runtime.bridge.LifecycleEventOptions
import com.bilibili.lib.fasthybrid.runtime.bridge.PageNotFoundOptions
import com.bilibili.lib.fasthybrid.runtime.debugtool.DebugToolHelper
import com.bilibili.lib.fasthybrid.runtime.jscore.JsCore
import com.bilibili.lib.fasthybrid.runtime.jscore.LoadSideEffect
import com.bilibili.lib.fasthybrid.runtime.render.x5.SmallAppWebView
import com.bilibili.lib.fasthybrid.utils.callV8Function
import com.bilibili.lib.fasthybrid.utils.requireV8Script
import com.bilibili.lib.fasthybrid.utils.runV8Script
import com.bilibili.lib.fasthybrid.utils.bufferUntil
import com.bilibili.lib.fasthybrid.utils.isInFilesDir
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.lib.v8.JNIV8Function
import com.bilibili.lib.v8.JNIV8GenericObject
import com.bilibili.lib.v8.V8Engine
import com.bilibili.lib.v8.V8Exception
import java.lang.ref.WeakReference
import rx.Observable
import rx.functions.Func1
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription
import app.player.ErrorReporter2
import app.player.TimeLog
import tv.danmaku.android.log.BLog

class V8JsCore(context: Context, runtime: AppRuntime) : StateHolder<Int>, JsCore {

    private val context: Context
    private val runtime: AppRuntime
    // states: 0 idle, 1 base script loading, 2 base script loaded, 3 biz scripts dispatched, 4 biz scripts loaded
    private val stateMachine = BehaviorStateHolder(0)
    /**
     * Page id to page pipeline, shared by reference with `jsCoreBridge` and filled by
     * `bindBizHandler`. It is a LinkedHashMap, so iteration follows insertion order.
     */
    private val pipelines = LinkedHashMap<String, JsBridge2>()
    /**
     * Set only on the first-load path of `loadBiz`. Until then, reports use an empty or null
     * client ID and `getPagePath` returns null.
     */
    private var packageInfo: AppPackageInfo? = null
    private val logTag = "v8JsCore"

    private val subscriptions = CompositeSubscription()

    private val v8Engine: V8Engine
    private val serviceObject: JNIV8GenericObject
    /**
     * Each item is (global object name, method name, arguments) for one queued call into JS.
     */
    private val callJsSubject: PublishSubject<Triple<String, String, Array<out Any>>>
    /**
     * The client ID is read through a lambda on every use, so the monitor sees `packageInfo` once
     * `loadBiz` sets it.
     */
    private val delegate: CallCostMonitor =
        CallCostMonitor({ packageInfo?.appInfo?.clientID })
    override val jsCoreBridge: JsBridge

    init {
        this.context = context
        this.runtime = runtime
        jsCoreBridge = JsBridge(this, pipelines)
        callJsSubject = PublishSubject.create<Triple<String, String, Array<out Any>>>()
        v8Engine = V8Engine(context.applicationContext as Application, false, null, false, null, "android", -1)
        v8Engine.globalObject.setV8Field("bl", JNIV8GenericObject.Create(v8Engine))
        v8Engine.globalObject.setV8Field("App", JNIV8GenericObject.Create(v8Engine))
        serviceObject = JNIV8GenericObject.Create(v8Engine)
        // Each handler holds the bridge only weakly, so the engine's function objects do not keep
        // the bridge alive.
        serviceObject.setV8Field("postMessage", JNIV8Function.Create(v8Engine, PostMessageHandler(jsCoreBridge)))
        serviceObject.setV8Field("callNative", JNIV8Function.Create(v8Engine, CallNativeHandler(jsCoreBridge)))
        v8Engine.globalObject.setV8Field("Service", serviceObject)
        // All queued calls go through this single subscription. It is added to `subscriptions` so
        // that `destroy` clears it.
        subscriptions.add(callJsSubject
            .asObservable()
            .bufferUntil(8, stateObservable.takeFirst(BizLaunchedFilter))
            .observeOn(Schedulers.computation())
            .subscribeLogged("handleMessageSubject", {
                // A released batch runs in queue order on a computation thread, and each call is
                // made without a result callback.
                it.forEach { (eventID, method, args) ->
                    v8Engine.callV8Function(eventID, method, null, *args)
                }
            }))
    }

    override var currentState: Int
        get() = state
        set(value) {
            setState(value)
        }

    val state: Int
        get() = stateMachine.currentState

    override val stateObservable: Observable<Int>
        get() = stateMachine.stateObservable

    fun setState(state: Int) {
        stateMachine.currentState = state
    }

    /**
     * Completes the holder rather than setting the state back to 0.
     */
    override fun resetState() {
        stateMachine.complete()
    }

    /**
     * Sets state 1 at once. The base script is evaluated only when the engine reports ready. State
     * 2 is set on the main thread from the evaluation callback, and that is what lets `loadBiz` go
     * on to the business scripts.
     */
    fun loadBaseScript(base: BaseScriptInfo) {
        setState(1)
        v8Engine.addStatusListener(object : V8Engine.V8EngineStatusListener {
            override fun onReady() {
                // Fetches the time log registered under this instance's hash code, so the
                // engine-ready and evaluation splits join that log.
                val traceV8ServiceJs = TimeLog.TimeLogRegistry.getLog(this@V8JsCore.hashCode())
                traceV8ServiceJs.addSplit("v8OnReady")
                v8Engine.runV8Script(base.baseServiceJs, "service.base.js", {
                    traceV8ServiceJs.addSplit("v8EvaBaseOver")
                    traceV8ServiceJs.printSplits()
                    SmallAppReporter.reportTimeLog("loadBaseResource", "createJsCore", traceV8ServiceJs, kv = *arrayOf("type", "v8"))
                    MainThread2.runOnMainThreadOrPost {
                        setState(2)
                    }
                })
                // Recorded once `runV8Script` returns, whereas "v8EvaBaseOver" is recorded in its
                // completion callback.
                traceV8ServiceJs.addSplit("v8EvaBase")
            }

            override fun onUncaughtV8Exception(exception: V8Exception) {
                ErrorReporter2.report(exception)
                val appKey = packageInfo?.appInfo?.clientID ?: ""
                SmallAppReporter.reportEvent("communication", "v8RunScript", appKey, ExceptionFormatter.getStackTrace(exception))
                // The listener detaches itself before calling the JS `onError` handler and
                // re-attaches only from that call's callback. This keeps an exception thrown while
                // JS handles the error from re-entering this method.
                v8Engine.removeStatusListener(this)
                reportError(exception.message, {
                    v8Engine.addStatusListener(this)
                })
            }

            override fun onShutdown() {}
        })

        BLog.d(logTag, "load base js core")
    }

    /**
     * If the state is already 4 or above, the given scripts are simply run again and the state is
     * left unchanged. Otherwise the package is recorded, its abilities are imported, and the state
     * stream is followed: the base script is loaded at state 0, and the business scripts run at
     * state 2.
     */
    override fun loadBiz(launchEventOptions: LifecycleEventOptions, packageInfo: AppPackageInfo, scriptMap: List<Pair<String, String>>, loadSideEffect: LoadSideEffect?) {
        // Uses the runtime's package info rather than the parameter, and requires it to be
        // non-null.
        DebugToolHelper.injectConsole(v8Engine, runtime.getPackageInfo()!!.appInfo)

        // The inspector is enabled for packages flagged as debug or for development app IDs.
        v8Engine.setNeedInspector(packageInfo.appInfo.name, packageInfo.appInfo.isDebugInfo || HybridEnv.AppIdUtils.isDevAppId(packageInfo.appInfo.clientID))

        if (state >= 4) {
            // `onScriptsStart` fires right away. The returned callback forwards to
            // `onScriptsLoaded`, and it is null when there is no side-effect listener.
            val scriptCallback = loadSideEffect?.let {
                it.onScriptsStart()
                return@let { _: Any? -> it.onScriptsLoaded() }
            }

            when(scriptMap.isEmpty()) {
                // With no scripts, nothing would reach a script callback, so `onScriptsLoaded` is
                // invoked directly.
                true -> scriptCallback?.invoke(null)
                else -> scriptMap.forEachIndexed { index, info ->
                    val path = info.second
                    if (path.isInFilesDir(context)) {
                        // Only the last script gets the callback. With three scripts, index 2 =
                        // size - 1 carries it, and indexes 0 and 1 pass null.
                        v8Engine.requireV8Script(path, if (index == scriptMap.size - 1) scriptCallback else null)
                    } else {
                        v8Engine.runV8Script(path, "pageService.js", if (index == scriptMap.size - 1) scriptCallback else null)
                    }
                }
            }
        } else {
            BLog.d("time_trace", "---------------------------JsCore load Biz : ${System.currentTimeMillis()}---------------------------")
            val trace = TimeLog("time_trace", "V8JsCore load Biz")
            this.packageInfo = packageInfo
            jsCoreBridge.importAbilities(packageInfo)
            trace.addSplit("jsCoreBridge.attachBiz")
            // Only states 0 to 2 are seen. `takeUntil` with a predicate emits the state equal to 2
            // and then completes, so the business scripts are started at most once per
            // subscription.
            stateObservable
                .filter(LoadingStateFilter)
                .takeUntil(LoadedStateFilter)
                .subscribeLogged("jsCore", { state: Int ->
                    when (state) {
                        0 -> {
                            // `loadBaseScript` moves the state to 1, which this handler ignores,
                            // and later to 2, which triggers the branch below.
                            loadBaseScript(packageInfo.baseScriptInfo)
                        }

                        2 -> {
                            // Runs after the last business script. Setting state 4 here releases
                            // every call buffered in `callJsSubject`, `onLaunch` among them.
                            val scriptCallback = {_: Any? ->
                                SmallAppReporter.recordNode(packageInfo.appInfo.clientID, "jscScripted")
                                setState(4)
                                loadSideEffect?.onScriptsLoaded()
                                trace.addSplit("executeBizJsOver")
                                trace.printSplits()
                                SmallAppReporter.reportTimeLog("launchApp", "jscLoadScript", trace, packageInfo.appInfo.clientID, kv = *arrayOf("type", "v8"))
                            }

                            loadSideEffect?.onScriptsStart()
                            trace.addSplit("beforeLoad")
                            SmallAppReporter.recordNode(packageInfo.appInfo.clientID, "jsCScript")
                            scriptMap.forEachIndexed { index, info ->
                                val path = info.second
                                if (path.isInFilesDir(context)) {
                                    v8Engine.requireV8Script(path, if (index == scriptMap.size - 1) scriptCallback else null)
                                } else {
                                    v8Engine.runV8Script(path, "service.js", if (index == scriptMap.size - 1) scriptCallback else null)
                                }
                            }

                            // Queued rather than called directly, so `onLaunch` reaches JS only
                            // after the state reaches 4, that is, after the business scripts.
                            this.dispatchOnLaunch(launchEventOptions)
                            trace.addSplit("executeBizJs")
                            setState(3)
                        }
                        else -> {}
                    }
                })
        }
    }

    override val belongingRuntime: Runtime<SmallAppWebView>
        get() = this.runtime

    override fun postMessage(dataJson: String?, pageId: String?) {
    }

    /**
     * Goes through the queue, so page messages sent before launch wait for the business scripts.
     */
    override fun deliverToPage(dataJson: Any, pageId: String) {
        callJsSubject.onNext(Triple("Service", "handleMessage", arrayOf(dataJson, pageId)))
    }

    /**
     * Calls JS directly, bypassing the launch queue. A JS object result is returned as JSON, and
     * any other result as its string form.
     */
    override fun dispatchToPageWithCallback(dataJson: Any, pageId: String, callback: (String) -> Unit) {
        v8Engine.callV8Function("Service", "handleMessageWithReturn", {
            when (it) {
                is JNIV8GenericObject -> callback(it.toJSON())
                else -> callback(it.toString())
            }
        }, dataJson, pageId)
    }

    /**
     * Returns the app's client ID, which is null before `loadBiz` has recorded a package.
     */
    override fun getPagePath(): String? {
        return packageInfo?.appInfo?.clientID
    }

    fun dispatchOnLaunch(lifecycleEventOptions: LifecycleEventOptions) {
        BLog.d("fastHybrid", "app lifecycle onLaunch : $lifecycleEventOptions")
        // The options are serialized to JSON and wrapped in `JsObject` before they are queued.
        callJsSubject.onNext(Triple("Service", "onLaunch", arrayOf(JsObject(JSON.toJSONString(lifecycleEventOptions)))))
    }

    override fun onLifecycleEvent(lifecycleEventOptions: LifecycleEventOptions) {
        BLog.d("fastHybrid", "app lifecycle onShow : $lifecycleEventOptions")
        callJsSubject.onNext(Triple("Service", "onShow", arrayOf(JsObject(JSON.toJSONString(lifecycleEventOptions)))))
    }

    override fun reset() {
        BLog.d("fastHybrid", "app lifecycle onHide")
        // Queued like the other lifecycle events, but it carries no arguments.
        callJsSubject.onNext(Triple("Service", "onHide", arrayOf()))
    }

    fun reportError(message: String?, callback: (Any?) -> Unit) {
        BLog.d("fastHybrid", "app lifecycle onError : $message")
        // Calls JS directly, not through the queue. A null message is sent as an empty string.
        v8Engine.callV8Function("Service", "onError", callback, message ?: "")
    }

    override fun onPageNotFound(options: PageNotFoundOptions) {
        // Logged as a warning with `report = false`, and then passed straight to JS without
        // waiting for launch.
        SmallAppReporter.logWarning("onPageNotFound", "app lifecycle onPageNotFound : $options", cid = getPagePath(), report = false)
        v8Engine.callV8Function("Service", "onPageNotFound", null, JsObject(JSON.toJSONString(options)))
    }

    override fun onCallEnd(jsonResult: Any, callKey: String?) {
        // The JS callback runs first; only then is the call cost recorded.
        v8Engine.callV8Function("Service", "invokeCallback", null, jsonResult, callKey)
        delegate.onCallEnd(jsonResult, callKey)
    }

    override fun onCallStart(pageId: String?, funcName: String) {
        delegate.onCallStart(pageId, funcName)
    }

    /**
     * The state is completed and the subscriptions are cleared before the bridge and engine are
     * torn down, so no buffered batch is dispatched into a shut-down engine by this class.
     */
    override fun destroy() {
        resetState()
        subscriptions.clear()
        jsCoreBridge.destroy()
        v8Engine.shutdown()
    }

    override fun bindBizHandler(pageId: String, pipeline: JsBridge2) {
        // A second binding for the same page id replaces the first.
        pipelines[pageId] = pipeline
    }

    override fun unloadBiz(pageId: String) {
        pipelines.remove(pageId)
    }

    override fun getBizHandler(pageId: String): JsBridge2? {
        return pipelines[pageId]
    }

    private class PostMessageHandler(jsCoreBridge: JsBridge) : JNIV8Function.Handler {
        private val bridgeRef = WeakReference(jsCoreBridge)

        /**
         * Expects the data as the first argument and the page id as the second. A call with fewer
         * arguments throws inside the try, and that error is reported and logged. If the bridge
         * has been collected, or an error was caught, the result is null.
         */
        override fun Callback(receiver: Any?, arrayOfAnys: Array<out Any>): Any? {
            return try {
                bridgeRef.get()?.postMessage(arrayOfAnys[0].toString(), arrayOfAnys[1].toString())
            } catch (e: Exception) {
                ErrorReporter2.report(e)
                BLog.w("PostMessageHandler", "invalid call Service.postMessage $e")
                null
            }
        }
    }

    private class CallNativeHandler(jsCoreBridge: JsBridge) : JNIV8Function.Handler {
        private val bridgeRef = WeakReference(jsCoreBridge)

        override fun Callback(receiver: Any?, arrayOfAnys: Array<out Any>): Any? {
            return try {
                // Takes one to three arguments, and the missing trailing ones are passed as null.
                // A call with no arguments, or with more than three, throws and ends in the same
                // reported-and-null path.
                when (arrayOfAnys.size) {
                    1 -> {
                        bridgeRef.get()?.callNative(arrayOfAnys[0].toString(), null, null)
                    }

                    2 -> {
                        bridgeRef.get()?.callNative(arrayOfAnys[0].toString(), arrayOfAnys[1].toString(), null)
                    }

                    3 -> {
                        bridgeRef.get()?.callNative(arrayOfAnys[0].toString(), arrayOfAnys[1].toString(), arrayOfAnys[2].toString())
                    }

                    else -> {
                        throw IllegalArgumentException("incorrect callNative method count: ${arrayOfAnys.size} ${arrayOfAnys.getOrNull(0)}")
                    }
                }
            } catch (e: Exception) {
                ErrorReporter2.report(e)
                BLog.w("CallNativeHandler", "invalid call Service.callNative $e")
                null
            }
        }
    }

    /**
     * Lets through the states that `loadBiz` acts on or waits through: 0, 1 and 2.
     */
    private object LoadingStateFilter: Func1<Int, Boolean> {
        override fun call(t: Int): Boolean = t <= 2
    }

    /**
     * Releases the queued JS calls once business scripts have loaded, at state 4 or above.
     */
    private object BizLaunchedFilter: Func1<Int, Boolean> {
        override fun call(t: Int): Boolean = t >= 4
    }

    /**
     * Stop condition for the `loadBiz` subscription. State 2 itself is still delivered before
     * completion.
     */
    private object LoadedStateFilter: Func1<Int?, Boolean> {
        override fun call(t: Int?): Boolean = t == 2
    }
}
