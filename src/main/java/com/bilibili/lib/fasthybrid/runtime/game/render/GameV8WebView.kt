package com.bilibili.lib.fasthybrid.runtime.game.render

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.os.Build
import android.view.ViewTreeObserver
import app.player.ErrorReporter2
import app.player.GameV8Bridge
import app.player.TimeLog
import app.player.V8SoLoader
import com.alibaba.fastjson.JSON
import com.bilibili.commons.StringEscaper
import com.bilibili.commons.exception.ExceptionFormatter
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.bcanvas.CanvasEventListener
import com.bilibili.lib.bcanvas.EjectaGLSurfaceView
import com.bilibili.lib.bcanvas.EjectaV8Engine
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.report.GameReporter
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.BehaviorStateHolder
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.StateHolder
import com.bilibili.lib.fasthybrid.runtime.bridge.CallCostMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.JsObject
import com.bilibili.lib.fasthybrid.runtime.bridge.LifecycleEventOptions
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.runtime.bridge.PageHost
import com.bilibili.lib.fasthybrid.runtime.bridge.PageNotFoundOptions
import com.bilibili.lib.fasthybrid.runtime.debugtool.DebugToolHelper
import com.bilibili.lib.fasthybrid.runtime.jscore.LoadSideEffect
import com.bilibili.lib.fasthybrid.utils.ObservableHashMap
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.fasthybrid.utils.callCanvasFunction
import com.bilibili.lib.fasthybrid.utils.callV8Function
import com.bilibili.lib.fasthybrid.utils.callV8FunctionForResult
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.lib.v8.V8Engine
import com.bilibili.lib.v8.V8Exception
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter

@SuppressLint("ViewConstructor")
class GameV8WebView(context: Context, val runtime: Runtime<*>, soMap: Map<String, String>) :
    GameRenderView(context, runtime),
    MessageReceiver, PageHost, StateHolder<Int> by BehaviorStateHolder(1) {

    /**
     * The client id is read on each call, so it is null until loadBiz sets packageInfo.
     */
    private val bridgeDispatcher = CallCostMonitor { packageInfo?.appInfo?.clientID }
    private val subscriptions = CompositeSubscription()
    private val contextMap = ObservableHashMap<Int, HybridContext>(1)
    val v8Engine: EjectaV8Engine
    private val appBridge: GameV8Bridge
    private var canvasView: EjectaGLSurfaceView? = null
    override var packageInfo: AppPackageInfo? = null
        private set

    private var pageLoaded = false

    override var attachedContext: HybridContext? = null

    private val pageLifecycleSubject: BehaviorSubject<String> by lazy {
        BehaviorSubject.create<String>()
    }

    /**
     * distinctUntilChanged keeps the replayed onShow above and one from attachContext from
     * reaching subscribers twice in a row.
     */
    override val pageLifecycleObservable: Observable<String>
        get() = pageLifecycleSubject.distinctUntilChanged()

    private val pageErrorSubject: BehaviorSubject<Throwable> by lazy {
        BehaviorSubject.create<Throwable>()
    }

    override val errorObservable: Observable<Throwable>
        get() = pageErrorSubject.asObservable()

    init {
        // Library loading is serialised across instances, and it must finish before the engine is
        // built below.
        synchronized(V8SoLoader::class.java) {
            V8SoLoader.loadV8So(soMap.get("libblv8.so"))
            V8SoLoader.loadCanvasSo(soMap.get("libbcanvas.so"))
        }
        v8Engine = EjectaV8Engine(context.applicationContext as Application, false, null, false, null, "android", -1)
        //不让view对触摸产生触动效果
        isHapticFeedbackEnabled = false
        appBridge = GameV8Bridge(this)
        v8Engine.debug(false)

        // The first emission is dropped, so the path is reapplied only on a later sign-in or
        // sign-out. Repeated identical topics are ignored.
        PassportManager.observeTopic()
            .skip(1)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeLogged("subs_login_state") {
                if (it == Topic.SIGN_OUT || it == Topic.SIGN_IN) {
                    packageInfo?.let { packageInfo ->
                        applyPersistPath(packageInfo)
                    }
                }
            }
            .apply {
                addSubscription(subscriptions)
            }

        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            private val b = intArrayOf(-1, -1, -1, -1, -1)
            private val d = intArrayOf(-1, -1, -1, -1, -1)
            private var c = 0
            private var e = 0

            // 近5次布局的宽度都相同且大于0时，才认为布局已稳定
            override fun onGlobalLayout() {
                // Both rings always receive the same width and advance together, so the check
                // below compares the last five measured widths. The -1 seeds stop it passing
                // before five layouts have run.
                b[c] = measuredWidth
                d[e] = measuredWidth
                c = (c + 1) % 5
                e = (e + 1) % 5
                // Stable means all five recorded widths are equal and above zero, e.g. 1080 five
                // times. Widths of 1080,1080,1080,1080,0 fail and call requestLayout to force
                // another pass.
                if (b.all { it == b[0] && it > 0 } && d.all { it == d[0] && it > 0 }) {
                    // State 2 is what ReadyStateFilter waits for, so loadBiz cannot create the
                    // canvas until the width has settled. The listener is then removed so this
                    // runs once.
                    currentState = 2
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                    } else {
                        viewTreeObserver.removeGlobalOnLayoutListener(this)
                    }
                } else {
                    requestLayout()
                }
            }
        })
    }

    private fun applyPersistPath(info: AppPackageInfo) {
        // Gives filesDir/smallapp/<storePrefix>/<typedAppId>/<userId>, so stored files are kept
        // per user. Before the canvas exists this does nothing.
        canvasView?.setResourcePersistPath(
            context.filesDir.absolutePath + File.separator + "smallapp" + File.separator +
                    PackageFileManager.storePrefix + File.separator + info.appInfo.typedAppId +
                    File.separator + PassportManager.getUserId()
        )
    }

    private fun setTemporaryPath(packageInfo: AppPackageInfo) {
        // Gives cacheDir/smallapp/appsDownload/<typedAppId>, which is shared by all users.
        canvasView?.setResourceTempPath(
            context.cacheDir.absolutePath + File.separator + "smallapp" + File.separator + "appsDownload" + File.separator + packageInfo.appInfo.typedAppId
        )
    }

    private fun setAvailableUserSpace(size: Long) {
        canvasView?.setResourceAvailableSpace(size)
    }

    /**
     * 调用小程序
     */
    override fun deliverToPage(data: Any, callBackId: String) {
        v8Engine.callV8FunctionForResult("__SmallApp", "handleMessage", null, data, callBackId)
    }

    override fun dispatchToPageWithCallback(data: Any, callBackId: String, sync: (String) -> Unit) {
        // callBackId is not passed on; the result reaches the caller through sync.
        v8Engine.callV8FunctionForResult("__SmallApp", "handleMessageWithReturn", sync, data)
    }

    //小游戏不使用此方法
    override fun postMessage(data: String?, callBackId: String?) {
    }

    override fun onCallEnd(data: Any, callbackId: String?) {
        when {
            // Ids prefixed "od_" belong to the open data context and go through the canvas bridge
            // with the prefix removed, e.g. "od_12" becomes "12". A null callbackId throws here.
            callbackId!!.startsWith("od_") -> {
                val ci = callbackId.substringAfter("od_")
                val jsBridge = v8Engine.jsBridge
                jsBridge.callCanvasFunction("__SmallApp", "invokeCallback", null, data, ci)
                bridgeDispatcher.onCallEnd(data, ci)
            }
            else -> {
                v8Engine.callV8FunctionForResult("__SmallApp", "invokeCallback", null, data, callbackId)
                bridgeDispatcher.onCallEnd(data, callbackId)
            }
        }
    }

    override fun onCallStart(callbackId: String?, funcName: String) {
        bridgeDispatcher.onCallStart(callbackId, funcName)
    }

    override fun getPagePath(): String? {
        return packageInfo?.appInfo?.clientID
    }

    /**
     * App.onLaunch
     */
    fun dispatchLaunch(options: LifecycleEventOptions) {
        BLog.d("fastHybrid", "app lifecycle onLaunch : $options")
        v8Engine.callV8FunctionForResult("__SmallApp", "onLaunch", null, JsObject(JSON.toJSONString(options)))
    }

    /**
     * App.onShow
     */
    override fun onLifecycleEvent(options: LifecycleEventOptions) {
        BLog.d("fastHybrid", "app lifecycle onShow : $options")
        // The GL view resumes before the game's onShow, so rendering is running when the script
        // reacts.
        canvasView?.onResume()
        val jsonString = JSON.toJSONString(options)
        v8Engine.callV8FunctionForResult("__SmallApp", "onShow", null, JsObject(jsonString))
        GameReporter.get(runtime.packageInfo?.appInfo?.clientID)?.startBeat()
    }

    /**
     * App.onHide
     */
    override fun reset() {
        BLog.d("fastHybrid", "app lifecycle onHide")
        // The game gets onHide before the GL view pauses.
        v8Engine.callV8FunctionForResult("__SmallApp", "onHide", null)
        canvasView?.onPause()
        GameReporter.get(runtime.packageInfo?.appInfo?.clientID)?.pauseBeat()
    }

    override fun onPageNotFound(options: PageNotFoundOptions) {
        SmallAppReporter.logWarning("onPageNotFound", "app lifecycle onPageNotFound : $options", runtime.packageInfo?.appInfo?.clientID)
        v8Engine.callV8FunctionForResult("__SmallApp", "onPageNotFound", null)

    }

    override fun loadBiz(options: LifecycleEventOptions, info: AppPackageInfo, loadSideEffect: LoadSideEffect?) {
        SmallAppReporter.reportEvent("launch", "loadGame", info.appInfo.clientID, kv = *arrayOf("type", "bcanvas",
            "session_id", GameReporter.get(info.appInfo.clientID)?.getSessionId() ?: ""))
        val timeLog = TimeLog("time_trace", "gameWebView load Biz")
        // The inspector is enabled for debug builds of the app or for development app ids.
        v8Engine.setNeedInspector(info.appInfo.name, info.appInfo.isDebugInfo ||
                HybridEnv.AppIdUtils.isDevAppId(info.appInfo.clientID))
        DebugToolHelper.injectConsole(v8Engine, info.appInfo)
        // Assigned before the canvas exists, so a login change after this point can rebuild the
        // persist path.
        packageInfo = info
        appBridge.attachPackage(info)
        timeLog.addSplit("jsCoreBridge.attachBiz")

        // takeFirst with the filter emits only the first 2 and then ends, so the state == 2 check
        // below always holds.
        stateObservable.takeFirst(ReadyStateFilter)
            .subscribeLogged("gameWebView") { state ->
                if (state == 2) {
                    loadSideEffect?.onScriptsStart()
                    // 标识onLoad
                    pageLifecycleSubject.onNext("onLoad")
                    // Report状态
                    GameReporter.get(info.appInfo.clientID)?.reportLoadSuccess()
                    // Moves past the ready state once loading has begun.
                    currentState = 3
                    canvasView = EjectaGLSurfaceView(
                        context, v8Engine,
                        info.baseScriptInfo.rootPath,
                        false)
                    // The canvas must be assigned before the path setters, because they write
                    // through canvasView and skip when it is null.
                    addView(canvasView)
                    canvasView?.let {
                        // 设置各数据路径
                        applyPersistPath(info)
                        setTemporaryPath(info)
                        setAvailableUserSpace(info.appInfo.totalFileSize)
                        it.setDebugTouch(false)
                        it.setEjectaEventListener(object : CanvasEventListener {
                            override fun onEngineReady() {
                                val baseFile = File(info.baseScriptInfo.rootPath)
                                if (baseFile.exists()) {
                                    v8Engine.require(baseFile.absolutePath + File.separator +
                                            "/_base/adapter.android.js", null)
                                    v8Engine.require(baseFile.absolutePath + File.separator +
                                            "/_base/shell.game.js", null)

                                    // The open data scripts load only when a directory is
                                    // configured and its index.js exists. Globals and the console
                                    // are injected into the canvas bridge before its adapter and
                                    // shell, and those two run before the module.
                                    info.gameConfigs.openDataContext.let {
                                        if(it.isNotEmpty()){
                                            val configFile = File(baseFile,"$it${File.separator}index.js")
                                            if(configFile.exists()){
                                                appBridge.injectGlobals()
                                                DebugToolHelper.injectConsole(v8Engine, info.appInfo)
                                                v8Engine.jsBridge.requireScript(
                                                    baseFile.absolutePath+File.separator+ "_base/adapter.android.opendata.js",null)
                                                v8Engine.jsBridge.requireScript(
                                                    baseFile.absolutePath+File.separator+"_base/shell.game.opendata.js",null
                                                )
                                                v8Engine.jsBridge.runScript(
                                                    """
                                                    new bl.__Module('$it${File.separator}index.js','$it').load();
                                                    """.trimIndent(),"opendata init",null)
                                            }else{
                                                BLog.e("GameV8WebView","No open data domain is used, maybe has a error config, I don't care.")
                                            }
                                        }
                                    }
                                    // The callback receives an Exception when game.js fails. That
                                    // failure is both reported and emitted on errorObservable, and
                                    // launch is not dispatched.
                                    v8Engine.runScript(
                                        """
                                            var entryModule = new bl.__Module('game.js');
                                            entryModule.load();
                                            """.trimIndent(),
                                        "smallapp init",
                                        object : V8Engine.ValueCallback {
                                            override fun onReceiveValue(o: Any?) {
                                                if (o is Exception) {
                                                    //上报JS异常
                                                    SmallAppReporter.reportEvent(
                                                        "launch", "gameJSError", info.appInfo
                                                            .clientID, "${(o as? V8Exception)
                                                            ?.cause?.message}" + "\n" + formatStackTrace(o),
                                                        kv = *arrayOf("session_id", GameReporter
                                                            .forClient(info.appInfo.clientID)?.sessionId
                                                            ?:""))
                                                    pageErrorSubject.onNext(Exception("${(o as? V8Exception)
                                                        ?.cause?.message}" + "\n" + formatStackTrace(o)))
                                                } else {
                                                    timeLog.addSplit("executeBizJsOver")
                                                    timeLog.printSplits()
                                                    SmallAppReporter.reportTimeLog(
                                                        "launchApp", "jscLoadScript", timeLog,
                                                        info.appInfo.clientID,
                                                        kv = *arrayOf("type", "bcanvas")
                                                    )
                                                    //标记小程序执行完毕
                                                    pageLoaded = true
                                                    // 执行生命周期回调
                                                    dispatchLaunch(options)
                                                    // Context lifecycle events are ignored until
                                                    // pageLoaded is true, so a show that happened during
                                                    // loading is replayed here. This only happens if the
                                                    // subject still holds onLoad and context 0 is
                                                    // currently in state 2.
                                                    if (pageLifecycleSubject.value == "onLoad") {
                                                        val hybridContext2 = contextMap[0]
                                                        if (hybridContext2 != null) {
                                                            if(hybridContext2.getLifecycleState() == 2){
                                                                pageLifecycleSubject.onNext("onShow")
                                                            }
                                                        }
                                                    }
                                                    v8Engine.addStatusListener(object : V8Engine.V8EngineStatusListener {
                                                        override fun onReady() {}
                                                        override fun onShutdown() {}
                                                        override fun onUncaughtV8Exception(e: V8Exception) {
                                                            SmallAppReporter.reportEvent(
                                                                "launch", "runJSError", info.appInfo.clientID,
                                                                ExceptionFormatter.format(e),
                                                                kv = *arrayOf("session_id",
                                                                        GameReporter.get(info.appInfo.clientID)?.getSessionId()
                                                                        ?:""))
                                                            // The listener is removed before onError runs and
                                                            // re-added in its callback, so an exception thrown
                                                            // by the game's own onError handler does not
                                                            // re-enter this method.
                                                            v8Engine.removeStatusListener(this)
                                                            v8Engine.callV8Function("__SmallApp", "onError", {
                                                                v8Engine.addStatusListener(this)
                                                            }, e.message, formatStackTrace(e))
                                                        }
                                                    })
                                                }
                                            }
                                        })
                                }
                            }

                            override fun onEngineClosed() {}

                            override fun onFirstFrame() {
                                SmallAppReporter.reportEvent(
                                    "launch" , "firstFrame", info.appInfo.clientID,
                                    kv = *arrayOf("session_id", GameReporter.forClient
                                        (info.appInfo.clientID)?.sessionId?:""))
                            }
                        })
                    }
                    BLog.d("GameV8WebView", "load glSurfaceView")
                    loadSideEffect?.onScriptsLoaded()
                }
            }
    }

    /**
     * The trace is Java-escaped so it can be passed as one string argument to JS. If printing
     * fails, an empty string is used.
     */
    fun formatStackTrace(e: Exception): String = StringEscaper.escapeJava(
        try {
            val stringWriter = StringWriter()
            ErrorReporter2.printStackTrace(e, PrintWriter(stringWriter))
            stringWriter.toString()
        } catch (ignored: Exception){
            ""
        })

    override fun recycle() {
        // Subscriptions are cleared and the subjects completed before the canvas is destroyed, so
        // no lifecycle event reaches a torn-down view.
        resetState()
        subscriptions.clear()
        pageLifecycleSubject.onCompleted()
        pageErrorSubject.onCompleted()
        contextMap.terminate()
        appBridge.release()
        canvasView?.run {
            removeView(this)
            setEjectaEventListener(null)
            destroy()
            canvasView = null
            attachedContext = null
        }
    }

    override fun onDetachedFromWindow() {
        // onUnload is sent only after the game script has run and at least one lifecycle value
        // exists.
        if (pageLifecycleSubject.hasValue() && pageLoaded) {
            pageLifecycleSubject.onNext("onUnload")
        }
        super.onDetachedFromWindow()
    }

    override fun attachContext(context: HybridContext) {
        // Key 0 holds the single attached context and is read back when the load finishes.
        contextMap[0] = context
        attachedContext = context
        context.observeLifecycle()
            .subscribeLogged("webview_subscribe_context_lifecycle") { lifecycleStatus ->
                if (pageLoaded) {
                    when (lifecycleStatus) {
                        // Only states 2 and 3 map to page events; other states are ignored.
                        2 -> pageLifecycleSubject.onNext("onShow")
                        3 -> pageLifecycleSubject.onNext("onHide")
                    }
                }
            }
    }

    override fun updateFlags(config: RenderFlags): Boolean {
        // Every bit in requiredFlags must be set in flags; otherwise the frame rate stays
        // unchanged and false is returned.
        if(config.flags and RenderFlags.requiredFlags() == RenderFlags.requiredFlags()){
            return v8Engine.setFrameRate(config.value)
        }
        return false
    }

    private object ReadyStateFilter : Func1<Int?, Boolean> {
        override fun call(t1: Int?): Boolean {
            // A null state never counts as ready.
            return t1 != null && t1 == 2
        }
    }

    companion object
}
