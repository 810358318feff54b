/*
 * Hosts an H5 game in an Android WebView and serves it to the runtime as a render view, message
 * receiver, page host and integer state holder. loadBiz drives start-up from the state stream.
 * State 0 loads the package's shell.game.html and sets state 1. State 2 waits for the attached
 * HybridContext to reach lifecycle state 2, then runs the game entry script, sends onLaunch and
 * sets state 3. Runtime calls reach the page as calls to functions on its __SmallApp object.
 * attachContext forwards context show and hide events into pageLifecycleSubject once scripts are
 * loaded, and recycle tears everything down.
 */
package com.bilibili.lib.fasthybrid.runtime.game.render

import android.view.ViewGroup
import com.bilibili.lib.fasthybrid.container.HybridContext
import android.content.Context
import android.os.Build
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import app.player.GameWebViewBridge
import app.player.TimeLog
import com.alibaba.fastjson.JSON
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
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
import com.bilibili.lib.fasthybrid.runtime.jscore.LoadSideEffect
import com.bilibili.lib.fasthybrid.uimodule.widget.FragmentTitleDrawable
import com.bilibili.lib.fasthybrid.utils.ObservableHashMap
import com.bilibili.lib.fasthybrid.utils.callFunction
import com.bilibili.lib.fasthybrid.utils.runScript
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import java.io.File
import rx.Observable
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

/**
 * 游戏渲染View，渲染一个H5 Game
 * 仅实现部分接口
 */
class GameWebView(context: Context, val runtime: Runtime<*>) :
        GameRenderView(context, runtime), MessageReceiver, PageHost, StateHolder<Int> {

    /**
     * Holds the integer state, starting at 0. loadBiz acts only on 0 and 2, loadPackage moves to
     * 1, and the after-show callback moves to 3.
     */
    private val stateMachine = BehaviorStateHolder<Int>(0)
    override var packageInfo: AppPackageInfo? = null
        private set
    /**
     * The lambda reads packageInfo each time it runs, so the monitor sees the client ID once
     * loadBiz has set packageInfo, and null before that.
     */
    private val bridge = CallCostMonitor { packageInfo?.appInfo?.clientID }
    /**
     * Set only when the entry script's run callback fires. It gates lifecycle forwarding in
     * attachContext and the onUnload event in onDetachedFromWindow.
     */
    private var scriptLoaded = false
    private val webView: WebView = WebView(context)

    private val subscriptions = CompositeSubscription()

    private val jsBridge: GameWebViewBridge
    private val webViewClient: ResourceWebViewClient

    init {
        // JavaScript is enabled because the game runs as script, while popups, zoom, DOM storage,
        // universal file-URL access and geolocation are all switched off.
        webView.settings.apply {
            setJavaScriptCanOpenWindowsAutomatically(false)
            javaScriptEnabled = true
            setDisplayZoomControls(false)
            builtInZoomControls = false
            domStorageEnabled = false
            // allowUniversalAccessFromFileURLs only exists from API 16, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                allowUniversalAccessFromFileURLs = false
            }
            setGeolocationEnabled(false)
            setSupportZoom(false)
        }
        isLongClickable = false
        webView.isHapticFeedbackEnabled = false
        jsBridge = GameWebViewBridge(this)
        webView.addJavascriptInterface(jsBridge, "__SmallApp")
        // Its fileResolver stays unset until loadBiz supplies a PackageFileManager for the
        // package.
        webViewClient = ResourceWebViewClient(this)
        webView.setWebViewClient(webViewClient)
        webView.addJavascriptInterface(BlJsInterface(), "bl")
        webView.addJavascriptInterface(AppJsInterface(), "App")
        // setWebContentsDebuggingEnabled needs API 19 and is turned on for debug builds or when
        // web debugging is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(HybridEnv.isDebugApp || HybridEnv.isWebDebugEnabled())
        }
        addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override var attachedContext: HybridContext? = null

    override fun deliverToPage(dataJson: Any, pageId: String) {
        // A fire-and-forget message: the null argument means no result is read back from the page.
        webView.callFunction("__SmallApp", "handleMessage", null, dataJson, pageId)
    }

    override fun dispatchToPageWithCallback(dataJson: Any, pageId: String, callback: (String) -> Unit) {
        // A null result from the page becomes an empty string, so the callback always receives a
        // String.
        webView.callFunction("__SmallApp", "handleMessageWithReturn", { result: String? -> callback(result ?: "") }, dataJson, pageId)
    }

    override fun postMessage(dataJson: String?, pageId: String?) {}

    /**
     * The page's invokeCallback receives the result first, and only then is the cost monitor told
     * the call has ended.
     */
    override fun onCallEnd(jsonResult: Any, s: String?) {
        webView.callFunction("__SmallApp", "invokeCallback", null, jsonResult, s)
        bridge.onCallEnd(jsonResult, s)
    }

    override fun onCallStart(s: String?, funcName: String) {
        bridge.onCallStart(s, funcName)
    }

    /**
     * Returns the client ID rather than a file path, and null before loadBiz has run.
     */
    override fun getPagePath(): String? = packageInfo?.appInfo?.clientID

    fun onLaunch(lifecycleEventOptions: LifecycleEventOptions) {
        BLog.d(TAG, "app lifecycle onLaunch : $lifecycleEventOptions")
        webView.callFunction("__SmallApp", "onLaunch", null, JsObject(JSON.toJSONString(lifecycleEventOptions)))
    }

    override fun onLifecycleEvent(lifecycleEventOptions: LifecycleEventOptions) {
        BLog.d(TAG, "app lifecycle onShow : $lifecycleEventOptions")
        webView.callFunction("__SmallApp", "onShow", null, JsObject(JSON.toJSONString(lifecycleEventOptions)))
        // Showing also restarts the reporter heartbeat for this client, and reset() pauses it
        // again. Both look up the client through runtime.getPackageInfo() rather than this view's
        // own packageInfo.
        GameReporter.get(runtime.getPackageInfo()?.appInfo?.clientID)?.startBeat()
    }

    override fun reset() {
        BLog.d(TAG, "app lifecycle onHide")
        webView.callFunction("__SmallApp", "onHide", null)
        GameReporter.get(runtime.getPackageInfo()?.appInfo?.clientID)?.pauseBeat()
    }

    override fun onPageNotFound(options: PageNotFoundOptions) {
        SmallAppReporter.logWarning(
                "onPageNotFound",
                "app lifecycle onPageNotFound : $options",
                getPagePath(),
                null,
                false)
        webView.callFunction("__SmallApp", "onPageNotFound", null, JsObject(JSON.toJSONString(options)))
    }

    /**
     * Only exceptions thrown synchronously by loadUrl reach pageErrorSubject. In that case the
     * state stays at 0.
     */
    private fun loadPackage(info: AppPackageInfo) {
        try {
            val htmlFile = File(info.baseScriptInfo.rootPath, "shell.game.html")
            webView.loadUrl("file://${htmlFile.absolutePath}")
            currentState = 1
        } catch (e: Exception) {
            pageErrorSubject.onNext(e)
        }
    }

    override fun loadBiz(launchEventOptions: LifecycleEventOptions, packageInfo: AppPackageInfo, loadSideEffect: LoadSideEffect?) {
        // The array alternates keys and values. A missing session ID is reported as "".
        val report = arrayOf("type", "gameWebview", "session_id", GameReporter.get(packageInfo.appInfo.clientID)?.getSessionId()
                ?: "")
        SmallAppReporter.reportEvent(
                "launch",
                "loadGame",
                packageInfo.appInfo.clientID,
                kv = *report)
        val timeLog = TimeLog("time_trace", "gameWebView load Biz")
        // Assigned before the bridge attaches, so the CallCostMonitor lambda and getPagePath
        // already see this package.
        this.packageInfo = packageInfo
        jsBridge.attachPackage(packageInfo)
        timeLog.addSplit("jsCoreBridge.attachBiz")

        webViewClient.fileResolver = PackageFileManager(packageInfo)

        // state 0 loads the shell page; state 2 runs the game once the attached context is shown
        stateObservable.filter { it <= 2 }.takeUntil { it == 2 }.subscribeLogged("gameWebView") {
            // takeUntil completes the stream right after it emits 2, so each branch runs at most
            // once per loadBiz. State 1 passes the filter but matches no branch, and state 3 and
            // above are filtered out.
            when (it) {
                0 -> loadPackage(packageInfo)
                2 -> {
                    // runScript only queues the script. onLaunch, the move to state 3 and
                    // onScriptsLoaded therefore run before scriptLoaded becomes true.
                    val afterShowCallback: (Int) -> Unit = { _ ->
                        loadSideEffect?.onScriptsStart()
                        timeLog.addSplit("beforeLoad_attach_window")
                        pageLifecycleSubject.onNext("onLoad")
                        GameReporter.get(packageInfo.appInfo.clientID)?.reportLoadSuccess()
                        webView.runScript("""
                                        __SmallApp.init();
                                        var entryModule = new bl.__Module('game.js');
                                        entryModule.load();
                                    """.trimIndent()) { _ ->
                            scriptLoaded = true
                            timeLog.addSplit("executeBizJsOver")
                            timeLog.printSplits()
                            SmallAppReporter.reportTimeLog("launchApp", "jscLoadScript", timeLog,
                                    packageInfo.appInfo.clientID)
                            // While scriptLoaded was false, attachContext dropped any show event
                            // from the context. So if the context is already shown (state 2) and
                            // the page is still at onLoad, onShow is emitted here instead.
                            if (pageLifecycleSubject.value == "onLoad" && hybridContextMap[0 as Int]?.getLifecycleState() == 2) {
                                pageLifecycleSubject.onNext("onShow")
                            }
                        }
                        onLaunch(launchEventOptions)
                        timeLog.addSplit("executeBizJs")
                        currentState = 3
                        loadSideEffect?.onScriptsLoaded()
                    }
                    // With a context already attached, the callback runs the first time that
                    // context's lifecycle reports 2.
                    if (!hybridContextMap.isEmpty()) {
                        hybridContextMap[0 as Int]!!.getLifecycleObservable().takeFirst { it == 2 }.subscribeLogged("game_webview_wait_show", afterShowCallback)
                    } else {
                        // no context attached yet: wait for the first one to be added
                        hybridContextMap.getObservable(ObservableHashMap.ACTION_PUT).flatMap {
                            // Each added context gets its own wait for state 2, and
                            // afterShowCallback runs only for the first of them.
                            it.second!!.getLifecycleObservable().takeFirst { it == 2 }
                        }.take(1).subscribeLogged("game_webview_wait_show", afterShowCallback)
                    }
                }
            }
        }
    }

    /**
     * Completes the state machine and both subjects, so subscribers get no further state,
     * lifecycle or error events. The bridge is released before the WebView is destroyed.
     */
    override fun recycle() {
        resetState()
        subscriptions.clear()
        pageLifecycleSubject.onCompleted()
        pageErrorSubject.onCompleted()
        hybridContextMap.terminate()
        jsBridge.release()
        webView.destroy()
        attachedContext = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // View overlays need API 18. Debug builds draw a label marking the game as rendered by a
        // WebView.
        if (HybridEnv.isDebugApp && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            overlay.add(FragmentTitleDrawable("正在使用WebView", 0f))
        }
    }

    override fun onDetachedFromWindow() {
        // onUnload is emitted only if some lifecycle value was already emitted and the entry
        // script has finished.
        if (pageLifecycleSubject.hasValue() && scriptLoaded) pageLifecycleSubject.onNext("onUnload")
        super.onDetachedFromWindow()
    }

    override fun attachContext(context: HybridContext) {
        // Only key 0 is used, so a new context replaces the previous one. Clearing subscriptions
        // drops the old context's lifecycle subscription, leaving only the newest one followed.
        hybridContextMap[0 as Int] = context
        attachedContext = context
        subscriptions.clear()
        subscriptions.add(context.getLifecycleObservable().subscribeLogged("webview_subscribe_context_lifecycle") {
            if (!scriptLoaded)
                return@subscribeLogged
            when (it) {
                // Context state 2 maps to onShow and 3 to onHide. Every other state is ignored.
                2 -> pageLifecycleSubject.onNext("onShow")
                3 -> pageLifecycleSubject.onNext("onHide")
                else -> {
                }
            }
        })
    }

    companion object {
        private const val TAG = "fastHybrid"
    }

    /**
     * Initial capacity 1, and in the shown code only key 0 is ever put.
     */
    private val hybridContextMap = ObservableHashMap<Int, HybridContext>(1)

    /**
     * A BehaviorSubject replays the latest error to each new subscriber of errorObservable.
     */
    private val pageErrorSubject: BehaviorSubject<Throwable> by lazy { BehaviorSubject.create<Throwable>() }

    /**
     * Repeated values, such as onShow sent both after script load and by the context subscription,
     * reach subscribers only once in a row.
     */
    override val pageLifecycleObservable: Observable<String> get() = pageLifecycleSubject.distinctUntilChanged()

    override val errorObservable: Observable<Throwable> get() = pageErrorSubject.asObservable()

    private val pageLifecycleSubject: BehaviorSubject<String> by lazy { BehaviorSubject.create<String>() }

    /**
     * Accepts any flags without applying them and always reports true.
     */
    override fun updateFlags(config: RenderFlags): Boolean {
        return true
    }

    /**
     * Placeholder interface exposed to page scripts as `bl`.
     */
    internal class BlJsInterface {

        @JavascriptInterface
        fun justKidding() {
            println("bilibili")
        }
    }

    /**
     * Placeholder interface exposed to page scripts as `App`.
     */
    internal class AppJsInterface {

        @JavascriptInterface
        fun justKidding() {
            println("bilibili")
        }
    }

    override val stateObservable: Observable<Int>
        get() = stateMachine.stateObservable

    override var currentState: Int
        get() = stateMachine.currentState
        set(value) {
            stateMachine.currentState = value
        }

    /**
     * Completes the state machine rather than returning it to 0, so stateObservable emits nothing
     * further afterwards.
     */
    override fun resetState() {
        stateMachine.complete()
    }
}
