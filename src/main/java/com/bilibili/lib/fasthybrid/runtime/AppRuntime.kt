package com.bilibili.lib.fasthybrid.runtime

import android.content.Context
import app.player.ErrorReporter2
import app.player.V8SoLoader
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.AppPackageLoader
import com.bilibili.lib.fasthybrid.packages.BaseScriptInfo
import com.bilibili.lib.fasthybrid.packages.SAPageConfig
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.JsBridge
import com.bilibili.lib.fasthybrid.runtime.bridge.LifecycleEventOptions
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.runtime.jscore.JsCore
import com.bilibili.lib.fasthybrid.runtime.render.x5.SmallAppWebView
import com.bilibili.lib.fasthybrid.runtime.v8.V8JsCore
import com.bilibili.lib.fasthybrid.runtime.v8.V8JsCoreFactory
import com.bilibili.lib.fasthybrid.utils.addSubscription
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

/**
 * A small app's runtime: the base scripts, the service script engine (the JsCore) with its bridge,
 * the app's package and the web views of its pages. Its states, in order: idle, loading the base,
 * base loaded, loading the app's package, loading the app's service, ready (the states' orders 0 to
 * 5, under the names that Runtime gives them), or an error.
 */
class AppRuntime(private val context: Context) : Runtime<SmallAppWebView> {

    private val stateMachine = BehaviorStateHolder<Runtime.RuntimeState>(Runtime.RuntimeState.IdleState)
    private val subscriptions = CompositeSubscription()
    private val events = BehaviorSubject.create<Runtime.RuntimeEvent>()
    private val pageLifecycle = PublishSubject.create<Triple<String, String, String>>()
    private val pageWebViews = LinkedHashMap<String, SmallAppWebView>()

    private var baseScriptInfo: BaseScriptInfo? = null
    private var packageInfo: AppPackageInfo? = null
    private var appInfo: AppInfo? = null
    private var lifecycleOptions: LifecycleEventOptions? = null
    private var jsCore: JsCore? = null

    /** The page lifecycle events of the app's pages: (event, page id, page name). */
    val webViewLifecycleObservable: Observable<Triple<String, String, String>> get() = pageLifecycle.asObservable()

    /** The bridge between the service script and the pages. */
    val bridge: MessageReceiver get() = (jsCore as? V8JsCore)?.jsCoreBridge ?: MessageReceiver.defaultReceiver

    override var currentState: Runtime.RuntimeState
        get() = stateMachine.currentState
        set(value) {
            stateMachine.currentState = value
        }

    override val stateObservable: Observable<Runtime.RuntimeState> get() = stateMachine.stateObservable

    /** Whether an app is bound to this runtime (a runtime prepared ahead has none). */
    fun isBizBound(): Boolean = appInfo != null

    /** Starts the runtime: loads the base scripts and the service engine on them. */
    override fun destroy() {
        check(currentState == Runtime.RuntimeState.IdleState) { "runtime is not empty state, currentState: $currentState" }
        currentState = Runtime.RuntimeState.LoadingState
        AppPackageLoader.getBaseScriptInfo(context, false)
                .zipWith(V8SoLoader.loadSoPaths(false)) { base, so -> base to so }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (base, so) ->
                    baseScriptInfo = base
                    jsCore = V8JsCoreFactory.createJsCore(context, so["libblv8.so"] ?: "blv8", base, this)
                    currentState = Runtime.RuntimeState.LoadedState
                }, {
                    ErrorReporter2.report(it)
                    currentState = Runtime.RuntimeState.Err(it)
                    SmallAppReporter.reportError("appRuntime", "appRuntime launch fail", t = it)
                })
                .addSubscription(subscriptions)
    }

    /** Binds the app: once the base is loaded, loads its package and its service script. */
    override fun open(appInfo: AppInfo, jumpParam: JumpParam) {
        packageInfo?.let { check(appInfo == it.appInfo) { "bind biz twice! origin: ${it.appInfo} new coming: $appInfo" } }
        if (this.appInfo != null) {
            return
        }
        this.appInfo = appInfo
        stateObservable
                .takeFirst { it is Runtime.RuntimeState.Err || it == Runtime.RuntimeState.LoadedState }
                .filter { it == Runtime.RuntimeState.LoadedState }
                .subscribe({ loadPackage(appInfo, jumpParam) }, { currentState = Runtime.RuntimeState.Err(it) })
                .addSubscription(subscriptions)
    }

    private fun loadPackage(appInfo: AppInfo, jumpParam: JumpParam) {
        currentState = Runtime.RuntimeState.RunningState
        AppPackageLoader.loadPackageInfo(context, appInfo, jumpParam, baseScriptInfo!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (info, extras) ->
                    packageInfo = info
                    currentState = Runtime.RuntimeState.PausedState
                    val options = LifecycleEventOptions(
                            envVersion = appInfo.buildTypeString,
                            appId = appInfo.appId,
                            virtualId = appInfo.vAppId,
                            path = jumpParam.getLaunchPath(info.configs),
                            topPath = "",
                            query = "",
                            referrerInfo = jumpParam.referrerInfo)
                    lifecycleOptions = options
                    jsCore?.loadBiz(options, info, extras.toList())
                    currentState = Runtime.RuntimeState.DestroyedState
                    events.onNext(Runtime.RuntimeEvent.OnStart)
                }, {
                    currentState = Runtime.RuntimeState.Err(it)
                    SmallAppReporter.reportError("appRuntime", "can not get package $appInfo, $jumpParam", t = it)
                })
                .addSubscription(subscriptions)
    }

    /** A page's web view, once the app is ready: the base shell, then the page's scripts. */
    override fun createView(context: Context, jumpParam: JumpParam): Single<SmallAppWebView> {
        val state = currentState
        if (state is Runtime.RuntimeState.Err) {
            return Single.error(state.e)
        }
        return stateObservable
                .takeFirst { it is Runtime.RuntimeState.Err || it == Runtime.RuntimeState.DestroyedState }
                .map {
                    if (it is Runtime.RuntimeState.Err) throw it.e
                    val info = packageInfo!!
                    SmallAppWebView(context).also { webView ->
                        webView.loadBase(baseScriptInfo!!.shellName)
                        webView.loadBiz(jsCore!!, info, baseScriptInfo!!.rootPath, jumpParam, null, null)
                        pageWebViews[webView.callbackId] = webView
                    }
                }
                .toSingle()
    }

    fun getPageWebView(pageId: String): SmallAppWebView? = pageWebViews[pageId]

    override fun getBridge(): MessageReceiver = bridge

    override fun getPackageInfo(): AppPackageInfo? = packageInfo

    override fun getLifecycleOptions(): LifecycleEventOptions? = lifecycleOptions

    override fun getPageConfig(pagePath: String): SAPageConfig? =
            packageInfo?.configs?.pages?.firstOrNull { it.path == pagePath }

    override fun observePageConfig(pagePath: String): Observable<SAPageConfig> =
            stateObservable
                    .takeFirst { it is Runtime.RuntimeState.Err || it == Runtime.RuntimeState.DestroyedState }
                    .map {
                        if (it is Runtime.RuntimeState.Err) throw it.e
                        getPageConfig(pagePath) ?: SAPageConfig(pagePath)
                    }

    override fun observeEvents(): Observable<Runtime.RuntimeEvent> = events.asObservable()

    override fun release() {
        if (currentState !is Runtime.RuntimeState.Err) {
            currentState = Runtime.RuntimeState.Err(RuntimeDestroyException())
        }
        stateMachine.complete()
        subscriptions.clear()
        events.onCompleted()
        pageLifecycle.onCompleted()
        pageWebViews.values.forEach { it.destroy() }
        pageWebViews.clear()
        jsCore?.destroy()
        jsCore = null
    }
}
