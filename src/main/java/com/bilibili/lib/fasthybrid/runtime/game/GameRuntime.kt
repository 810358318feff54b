package com.bilibili.lib.fasthybrid.runtime.game

import android.content.Context
import app.player.ErrorReporter2
import app.player.ToastHelper
import app.player.V8SoLoader
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.ui.game.GameRecommendManager
import com.bilibili.lib.fasthybrid.biz.follow.FollowManager
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.BaseScriptInfo
import com.bilibili.lib.fasthybrid.packages.PackageManagerProvider
import com.bilibili.lib.fasthybrid.packages.SAPageConfig
import com.bilibili.lib.fasthybrid.packages.config.AppConfigManager
import com.bilibili.lib.fasthybrid.packages.config.AppConfigSource
import com.bilibili.lib.fasthybrid.report.GameReporter
import com.bilibili.lib.fasthybrid.report.PageReporter
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.BehaviorStateHolder
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.RuntimeDestroyException
import com.bilibili.lib.fasthybrid.runtime.StateHolder
import com.bilibili.lib.fasthybrid.runtime.bridge.LifecycleEventOptions
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.runtime.bridge.ReferrerInfo
import com.bilibili.lib.fasthybrid.runtime.debugtool.DebugTool
import com.bilibili.lib.fasthybrid.runtime.game.render.GameRenderView
import com.bilibili.lib.fasthybrid.runtime.game.render.GameV8WebView
import com.bilibili.lib.fasthybrid.runtime.game.render.GameWebView
import com.bilibili.lib.fasthybrid.runtime.jscore.createListener
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.fasthybrid.utils.getQuery
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import java.io.File
import java.io.FileNotFoundException
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.functions.Func1
import rx.functions.Func2
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

class GameRuntime(private val context: Context, private var engineType: Int) : Runtime<GameRenderView>,
    StateHolder<Runtime.RuntimeState> {

    fun setEngineType(from: Int) {
        this.engineType = from
    }

    override var currentState: Runtime.RuntimeState
        get() = getState()
        set(value) {
            setState(value)
        }

    private var gameRender: GameRenderView? = null

    private var baseScriptInfo: BaseScriptInfo? = null
    private var packageInfo: AppPackageInfo? = null
    private var appInfo: AppInfo? = null

    override fun getPackageInfo(): AppPackageInfo? {
        return packageInfo
    }

    private val stateMachine = BehaviorStateHolder<Runtime.RuntimeState>(Runtime.RuntimeState.IdleState)

    private val packageConfig: AppConfigSource = AppConfigManager

    private val packageManager by lazy { PackageManagerProvider.apply { init(context) } }
    private val subscriptions = CompositeSubscription()
    private val gameLifecycleEventSubject = BehaviorSubject.create<Runtime.RuntimeEvent>()
    private var jumpParam: JumpParam? = null

    private var lifecycleOptions: LifecycleEventOptions? = null

    private fun setLifecycleOptions(options: LifecycleEventOptions) {
        lifecycleOptions = options
    }

    override fun getLifecycleOptions(): LifecycleEventOptions? {
        return lifecycleOptions
    }

    override fun destroy() {
        // This is only allowed from IdleState; a second call throws. open() calls it when it sees
        // IdleState.
        if (getState() != Runtime.RuntimeState.IdleState) {
            throw IllegalStateException("runtime is not empty state, currentState: ${getState()}")
        }
        setState(Runtime.RuntimeState.LoadingState)

        // && binds tighter than ||, so forceGameWebView() alone forces the WebView path; otherwise
        // the WebView path is taken only when BCanvas is off and engineType isn't 1. Example:
        // useBCanvas false, engineType 1, force false gives the V8 path.
        val forceWebView =
            !HybridEnv.DebugConfig.useBCanvas() && engineType != 1 || HybridEnv.DebugConfig.forceGameWebView()

        // Both branches yield a pair of script info and so map. An empty map later makes
        // LaunchSuccessAction skip the V8 renderer and go straight to WebView.
        val scriptAsset =
            if (forceWebView) {
                packageManager.gameBaseSource.getBaseScriptInfo(context)
                    .map(ScriptToPairWithEmptyMap)
            } else {
                Single.zip(
                    packageManager.gameBaseSource.getBaseScriptInfo(context),
                    V8SoLoader.loadSoPaths(false)
                        .onErrorReturn(EmptySoMapOnError),
                    ScriptAndSoMapZip
                )
            }
        scriptAsset.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Both fields are assigned before LoadedState is emitted, because observers of
                // that state call startLoading, which reads baseScriptInfo!!.
                baseScriptInfo = it.first
                soMap = it.second
                setState(Runtime.RuntimeState.LoadedState)
            }, {
                ErrorReporter2.report(it)
                setState(Runtime.RuntimeState.Err(it))
                SmallAppReporter.reportError("gameRuntime", "gameRuntime launch fail", t = it)
            })
            .addSubscription(subscriptions)

        gameLifecycleEventSubject.asObservable()
            .subscribeLogged("update_game_info") {
                when (it) {
                    is Runtime.RuntimeEvent.OnShow -> {
                        gameRender?.attachedContext?.let { info ->
                            FollowManager.getInstance(info.getClientID()).fetchFollowState { }
                        }
                    }
                }
            }
            .addSubscription(subscriptions)
    }

    override fun open(appInfo: AppInfo, targetParam: JumpParam) {
        // A runtime binds to one app; opening it again with a different AppInfo fails this check.
        if (packageInfo != null) {
            check(appInfo == packageInfo!!.appInfo) { "bind biz twice! origin: ${packageInfo!!.appInfo}  new coming: $appInfo" }
        }
        if (engineType == 1) {
            DebugTool.updateEnabled(appInfo)
        }
        GameReporter.getOrCreate(targetParam, observeEvents())

        // Once the state is DestroyedState, which is set after the render is loaded, the
        // state-driven launch is skipped and only the reporter and recommend steps run.
        if (getState() != Runtime.RuntimeState.DestroyedState) {
            this.appInfo = appInfo
            // Only states up to LoadedState pass. takeUntil delivers the first Err or LoadedState
            // and then completes, so startLoading runs at most once per subscription.
            stateObservable.filter(StateNotAfterReadyFilter)
                .takeUntil(ErrOrReadyStateFilter)
                .subscribeLogged("gameRuntime_sub_self_state") {
                    when {
                        it is Runtime.RuntimeState.Err -> {
                            SmallAppReporter.reportError(
                                "gameRuntime",
                                "gameRuntime bindBiz fail cause launch error",
                                t = it.e
                            )
                        }

                        it == Runtime.RuntimeState.IdleState -> {
                            destroy()
                        }

                        it == Runtime.RuntimeState.LoadedState -> {
                            startLoading(appInfo, targetParam)
                        }
                    }
                }
                .addSubscription(subscriptions)
        }
        GameRecommendManager.fetchNavigateAppList(appInfo)
    }

    private fun startLoading(appInfo: AppInfo, param: JumpParam) {
        PageReporter.register(param)
        setState(Runtime.RuntimeState.RunningState)

        // This relies on being reached only after LoadedState, which is set after baseScriptInfo
        // is assigned.
        packageManager.gameBaseSource.loadPackageInfo(context, appInfo, param, baseScriptInfo!!)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(LaunchSuccessAction(param, appInfo),
                {
                    packageConfig.updateAppEnabled(appInfo.getClientID(), true)
                    setState(Runtime.RuntimeState.Err(it))
                    SmallAppReporter.reportError(
                        "gameRuntime",
                        "can not get game package $appInfo, $param",
                        cid = appInfo.appId,
                        t = it,
                    )
                }
            )
            .addSubscription(subscriptions)
    }

    override fun observeEvents(): Observable<Runtime.RuntimeEvent> {
        return gameLifecycleEventSubject.asObservable()
    }

    override fun getBridge(): MessageReceiver {
        return gameRender ?: MessageReceiver.defaultReceiver
    }

    override fun createView(
        uiContext: Context,
        param: JumpParam
    ): Single<GameRenderView> {
        // Err gives an error Single at once. Idle means the launch has not started and throws
        // synchronously. Any other state waits for the first Err or DestroyedState.
        return if (getState() is Runtime.RuntimeState.Err) {
            Single.error((getState() as Runtime.RuntimeState.Err).e)
        } else if (getState() == Runtime.RuntimeState.IdleState) {
            throw IllegalStateException("call launch and bindBiz first")
        } else {
            stateObservable.filter(RenderReadyOrErrFilter)
                .map {
                    when (it) {
                        is Runtime.RuntimeState.Err -> {
                            throw it.e
                        }

                        else -> {
                            // DestroyedState is only set in LaunchSuccessAction after a non-null
                            // gameRender was assigned.
                            gameRender!!
                        }
                    }
                }
                .take(1)
                .toSingle()
        }
    }

    override fun getPageConfig(pageUrl: String): SAPageConfig? {
        return if (packageInfo == null) {
            null
        } else {
            SAPageConfig(pageUrl).also { it.gameConfig = packageInfo?.gameConfigs }
        }
    }

    override fun observePageConfig(pageUrl: String): Observable<SAPageConfig> {
        return if (packageInfo == null) {
            // setPackageInfo runs before DestroyedState is set, so packageInfo!! holds once this
            // filter passes.
            stateObservable.takeFirst(RenderReadyFilter)
                .map {
                    SAPageConfig(pageUrl).also { it.gameConfig = packageInfo!!.gameConfigs }
                }
        } else {
            Observable.just(SAPageConfig(pageUrl).also { it.gameConfig = packageInfo!!.gameConfigs })
        }
    }

    override val stateObservable: Observable<Runtime.RuntimeState>
        get() = stateMachine.stateObservable

    override fun release() {
        // The state is moved to Err unless it is already Err, so createView and other waiters
        // receive an error before the state stream completes.
        val success = getState() is Runtime.RuntimeState.Err
        if (!success) {
            setState(Runtime.RuntimeState.Err(RuntimeDestroyException()))
        }
        // The stream is completed after that final Err is emitted; reversing the order would drop
        // it.
        resetState()
        subscriptions.clear()
        // Completes every observeEvents() subscriber, including the one passed to GameReporter in
        // open().
        gameLifecycleEventSubject.onCompleted()
        gameRender?.recycle()
        gameRender = null
        appInfo?.let {
            if (engineType == 1) {
                DebugTool.destroyConsole(it.getClientID())
            }
            BLog.d("gameRuntime", "${it.getClientID()} clearInfoCache when runtime destroy")
            // The app is marked enabled only if the runtime was already in Err before release.
            packageConfig.updateAppEnabled(it.getClientID(), success)
            GameReporter.remove(appInfo!!.getClientID())
        }
    }

    fun setState(state: Runtime.RuntimeState) {
        stateMachine.currentState = state
    }

    fun getState(): Runtime.RuntimeState {
        return stateMachine.currentState
    }

    fun getGameRender(): GameRenderView? = gameRender

    fun resetState() {
        stateMachine.complete()
    }

    private var soMap: Map<String, String> = emptyMap()

    object StateNotAfterReadyFilter : Func1<Runtime.RuntimeState, Boolean> {
        override fun call(t: Runtime.RuntimeState?): Boolean {
            // Passes every state whose order is at most LoadedState's order.
            return t!!.order <= Runtime.RuntimeState.LoadedState.order
        }
    }

    object ErrOrReadyStateFilter : Func1<Runtime.RuntimeState, Boolean> {
        override fun call(t: Runtime.RuntimeState?): Boolean {
            return t is Runtime.RuntimeState.Err || t == Runtime.RuntimeState.LoadedState
        }
    }

    object RenderReadyFilter : Func1<Runtime.RuntimeState, Boolean> {
        override fun call(t: Runtime.RuntimeState?): Boolean {
            return t == Runtime.RuntimeState.DestroyedState
        }
    }

    object RenderReadyOrErrFilter : Func1<Runtime.RuntimeState, Boolean> {
        override fun call(t: Runtime.RuntimeState?): Boolean {
            return t is Runtime.RuntimeState.Err || t == Runtime.RuntimeState.DestroyedState
        }
    }

    object EmptySoMapOnError : Func1<Throwable, Map<String, String>> {
        override fun call(t: Throwable?): Map<String, String> {
            return mapOf()
        }
    }

    object ScriptAndSoMapZip :
        Func2<BaseScriptInfo, Map<String, String>, Pair<BaseScriptInfo, Map<String, String>>> {
        override fun call(s1: BaseScriptInfo, s2: Map<String, String>): Pair<BaseScriptInfo, Map<String, String>> {
            return Pair(s1, s2)
        }
    }

    object ScriptToPairWithEmptyMap :
        Func1<BaseScriptInfo, Pair<BaseScriptInfo, Map<String, String>>> {
        override fun call(s1: BaseScriptInfo): Pair<BaseScriptInfo, Map<String, String>> {
            return Pair(s1, mapOf())
        }
    }

    inner class LaunchSuccessAction(
        private val targetParam: JumpParam,
        private val targetAppInfo: AppInfo,
    ) :
        Action1<Pair<AppPackageInfo, Map<String, String>>> {
        override fun call(t: Pair<AppPackageInfo, Map<String, String>>) {
            val info = t.first
            setPackageInfo(info)

            val baseScriptInfo = baseScriptInfo!!
            // These are local copies captured by createWebViewRender.
            val soMap = soMap

            // Creates the WebView renderer; yields null when it can't be started.
            val createWebViewRender: () -> GameWebView? = {
                try {
                    // Only an explicit false blocks; a null result from webGLSupported() still
                    // lets the WebView start.
                    check(HybridEnv.cachedFlag != false) { "can not run mini game, webview unsupported webGL" }
                    // With engineType switched to 0, release skips DebugTool.destroyConsole, which
                    // only runs for 1.
                    setEngineType(0)
                    GameWebView(context, this@GameRuntime).also { attachGameRender(it) }
                } catch (e: Exception) {
                    ErrorReporter2.report(e)
                    val commonProps = arrayOf(
                        "modVer", baseScriptInfo.packageEntry?.version ?: "",
                        "type", "webview"
                    )
                    SmallAppReporter.reportEvent(
                        "launchGame",
                        "startGameWebView",
                        msg = e.message,
                    )
                    null
                }
            }

            // A non-empty so map tries the V8 renderer, which needs _base/adapter.android.js under
            // baseDir. Any failure falls back to WebView.
            gameRender = (if (soMap.isNotEmpty()) {
                // runCatching catches every Throwable, including Errors, so any failure in the V8
                // renderer's construction takes the WebView fallback.
                kotlin.runCatching {
                    if (!File(baseScriptInfo.basePath, "_base/adapter.android.js").exists()) {
                        throw FileNotFoundException("can not find _base/adapter.android.js for native game engine")
                    }
                    GameV8WebView(context, this@GameRuntime, soMap).also { attachGameRender(it) }
                }.getOrElse {
                    ErrorReporter2.report(it)
                    val commonProps = arrayOf(
                        "modVer", baseScriptInfo.packageEntry?.version ?: "",
                        "type", "v8"
                    )
                    SmallAppReporter.reportEvent(
                        "launchGame",
                        "startV8GameWebView",
                        msg = it.message,
                    )
                    if (HybridEnv.isDebugApp) {
                        MainThread2.runOnMainThreadOrPost {
                            ToastHelper.showLong(
                                context,
                                "Oops, 小游戏走了引擎降级逻辑， ${it.message}"
                            )
                        }
                    }
                    createWebViewRender()
                }
            } else {
                createWebViewRender()
            })

            // Both renderers failed, and Err makes pending createView calls fail.
            if ((gameRender == null)) {
                setState(
                    Runtime.RuntimeState.Err(
                        IllegalStateException("game render can not instant")
                    )
                )
            } else {
                val referrerInfo = targetParam.referrerInfo
                setLifecycleOptions(
                    LifecycleEventOptions(
                        envVersion = targetAppInfo.buildTypeString,
                        appId = targetAppInfo.appId,
                        virtualId = targetAppInfo.vAppId,
                        path = "",
                        topPath = "",
                        query = targetParam.originalUrl.getQuery() ?: "",
                        referrerInfo = referrerInfo,
                    )
                )
                // loadBiz runs before DestroyedState is set, so waiters on that state get a render
                // that already has its options. The listener emits OnStart.
                gameRender?.loadBiz(lifecycleOptions!!, info, createListener { gameLifecycleEventSubject.onNext(Runtime.RuntimeEvent.OnStart) })
                setState(Runtime.RuntimeState.DestroyedState)
            }
        }
    }

    private fun setPackageInfo(info: AppPackageInfo?) {
        packageInfo = info
    }

    private fun attachGameRender(render: GameRenderView) {
        render.pageLifecycleObservable.subscribeLogged("add page lifecycle to gameRender") {
            // lifecycleOptions is only set after attachGameRender, so this relies on onShow
            // arriving after loadBiz.
            if (it == "onShow") {
                // A pending jumpParam, set when the app is moved to the front, supplies its query
                // for one show and is then cleared.
                if (jumpParam != null) {
                    val referrerInfo = jumpParam!!.referrerInfo
                    // The referrer is replaced only when its appId is non-empty; otherwise the one
                    // in lifecycleOptions is kept.
                    if (referrerInfo.appId.isNotEmpty()) {
                        render.show(
                            lifecycleOptions!!.copy(
                                query = jumpParam!!.originalUrl.getQuery() ?: "",
                                referrerInfo = referrerInfo
                            )
                        )
                    } else {
                        render.show(
                            lifecycleOptions!!.copy(
                                query = jumpParam!!.originalUrl.getQuery() ?: "",
                            )
                        )
                    }
                    jumpParam = null
                } else {
                    render.show(lifecycleOptions!!)
                }
                gameLifecycleEventSubject.onNext(Runtime.RuntimeEvent.OnShow(null))
            } else if (it == "onHide") {
                render.reset()
                gameLifecycleEventSubject.onNext(Runtime.RuntimeEvent.OnHide)
            }
        }
            .addSubscription(subscriptions)

        // Keeps only move-to-front events for this app's client ID. The latest one wins and is
        // consumed by the next onShow.
        SmallAppRouter.observeMoveTaskToFront()
            .filter { it.first.id == appInfo?.getClientID() }
            .subscribeLogged {
                jumpParam = it.first
            }
            .addSubscription(subscriptions)

    }

}
