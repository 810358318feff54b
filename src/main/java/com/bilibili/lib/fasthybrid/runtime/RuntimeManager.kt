/*
 * Keeps one hybrid runtime per AppInfo and reuses it across launches. A spare app runtime is
 * warmed up in advance, and a small pool holds finished runtimes so they can be reopened. launch()
 * must run first: it reads the global config, subscribes to app-info errors and to sign-out, and
 * queues the first spare runtime. prepare() and getView() then reopen a stored runtime, hand over
 * the spare, or build a new one. onContainerFinished(), exitApp() and destroyAllRuntimes() move
 * runtimes into the pool or tear them down. runtimeMap, scrappedRuntimes and preloadedRuntime are
 * shared state across all of these paths.
 */
package com.bilibili.lib.fasthybrid.runtime

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.util.TimingLogger
import android.view.View
import app.player.ErrorLogger2 as ErrorLogger
import app.player.ToastUtils
import com.bilibili.base.BiliContext
import com.bilibili.base.MainThread2
import com.bilibili.lib.account.subscribe.Topic
import com.bilibili.lib.fasthybrid.AppStartupTracker
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.PackageEntry
import com.bilibili.lib.fasthybrid.packages.SAPageConfig
import com.bilibili.lib.fasthybrid.packages.config.AppConfigManager
import com.bilibili.lib.fasthybrid.packages.config.AppConfigSource
import com.bilibili.lib.fasthybrid.provider.AppStateProxy
import com.bilibili.lib.fasthybrid.provider.ClientTaskCache
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.Runtime.RuntimeState.Err
import com.bilibili.lib.fasthybrid.runtime.game.GameRuntime
import com.bilibili.lib.fasthybrid.utils.ObservableHashMap
import com.bilibili.lib.fasthybrid.utils.postDelayed
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import tv.danmaku.android.log.BLog

object RuntimeManager {

    private const val tag = "fastHybrid"

    // runtimes in use, keyed by AppInfo
    private val runtimeMap = ObservableHashMap<AppInfo, Runtime<out View>>()
    /**
     * FIFO pool of runtimes whose container finished; index 0 is the oldest. Runtimes in the pool
     * also stay in runtimeMap, so a relaunch of the same AppInfo finds them and takes them back
     * out.
     */
    private val scrappedRuntimes: MutableList<Runtime<out View>> = ArrayList()

    /**
     * Spare AppRuntime created before any app needs it; prepareBiz hands it to the next non-game
     * app unless it is already bound to one.
     */
    private var preloadedRuntime: AppRuntime? = null
    /**
     * Pool capacity, defaulting to 1 until the global config supplies a non-negative count; 0
     * means finished runtimes are released at once instead of pooled.
     */
    private var scrappedPoolSize = 1
    private val context by lazy { BiliContext.application!! }
    private val configurationService: AppConfigSource by lazy { AppConfigManager }

    /**
     * Makes launch() one-shot: compareAndSet lets only the first caller proceed, even when
     * prepare() triggers it.
     */
    private val launchStarted = AtomicBoolean(false)

    @Synchronized
    fun launch() {
        if (!launchStarted.compareAndSet(false, true)) {
            SmallAppReporter.logDebug("runtimeManager", "runtime manager has launched", null, null, false)
            return
        }
        BLog.d("time_trace", "---------------------------runtime manager launch : ${System.currentTimeMillis()}---------------------------")
        val logger = TimingLogger("time_trace", "runtime manager launch")
        // The 3-second timeout turns a slow config fetch into an error. doOnTerminate runs on both
        // success and error, so the spare runtime is still queued when the config never arrives.
        configurationService.observeGlobalConfig()
            .timeout(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnTerminate {
                // Skipped if prepareBiz has already built a fresh app runtime, so no idle spare is
                // created on top of one made on demand.
                if (!hasCreateRuntime) {
                    Looper.myQueue().addIdleHandler {
                        preloadedRuntime = RuntimeFactory.createRuntime(-1, 0, context) {
                            if (HybridEnv.isDemoApp) it.stateObservable
                                .takeFirst { it == Runtime.RuntimeState.LoadedState }
                                .subscribeLogged("fastHybrid") {
                                    MainThread2.runOnMainThreadOrPost { ToastUtils.showShort(context, "小程序预载完成") }
                                }
                        }
                        // Returning false removes the idle handler after one run, so only one
                        // spare is built.
                        false
                    }
                }
            }
            .subscribe(
                {
                    // A negative count is ignored and the current pool size is kept.
                    if (it.scrappedRuntimeCount >= 0) {
                        scrappedPoolSize = it.scrappedRuntimeCount
                    }
                    ClientTaskCache.setMaxRunningCount(it)
                }
                ,
                {
                    ErrorLogger.log(it)
                    SmallAppReporter.reportEvent(
                        event = "setRuntimeCount",
                        msg = "api fail ${it.message}",
                        subEvent = "loadBaseResource"
                    )
                }
            )
        logger.addSplit("${System.currentTimeMillis()} end getRuntimeLimitation")

        // When an app's info fails to load, its runtime is exited with the error message as a
        // toast.
        configurationService.observeAppInfoErrors().subscribeLogged("appInfoErrSubs") {
            SmallAppReporter.logDebug("runtime", "destroy by info error", it.clientID)
            exitApp(it.clientID, it.t.message, it.t)
        }
        logger.addSplit("${System.currentTimeMillis()} end getAppInfoErrorObservable")
        BLog.d(tag, "runtime manager launch")
        // skip(1) drops the first emitted login state and distinctUntilChanged ignores repeats, so
        // only a real transition reaches the handler; only SIGN_OUT acts.
        PassportManager.observeTopic()
            .skip(1)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeLogged("subs_login_state") {
                if (it == Topic.SIGN_OUT) {
                    SmallAppReporter.logDebug("runtime", "destroy by user sign out")
                    // Inner apps survive sign-out; every other runtime, pooled ones included, is
                    // finished.
                    destroyAllRuntimes(true)
                }
        }
        logger.addSplit("${System.currentTimeMillis()} end getPassportObservable")
        logger.dumpToLog()
    }

    /**
     * Looks for the clientID among active runtimes first, then in the pool. A match found in
     * runtimeMap is removed only after the loop has ended, so the key set is not modified while
     * being iterated.
     */
    fun exitApp(clientID: String, toastMessage: String?, error: Throwable?) {
        var exitInfo: AppInfo? = null
        for (it in runtimeMap.keys) {
                val oldRuntime = runtimeMap[it]

                if (it.clientID == clientID && oldRuntime != null) {
                    exitInfo = it
                    // With a non-null error the runtime is only marked Err here; runtimes built by
                    // RuntimeFactory subscribe to a fatal Err state and call destroyRuntime
                    // themselves.
                    finishRuntime(clientID, oldRuntime, error)
                    BLog.d(tag, "exitApp: $toastMessage")
                    if (toastMessage != null) {
                        MainThread2.runOnMainThreadOrPost { ToastUtils.showShort(context, toastMessage) }
                    }
                    break
                }
            }
        if (exitInfo == null) {
            // Fallback for a runtime that is only in the pool; its package info supplies the
            // clientID to match.
            scrappedRuntimes
                .find { clientID == it.getPackageInfo()?.appInfo?.clientID }
                ?.apply {
                    finishRuntime(clientID, this, error)
                    BLog.d(tag, "exitApp: $toastMessage")
                    if (toastMessage != null) {
                        MainThread2.runOnMainThreadOrPost { ToastUtils.showShort(context, toastMessage) }
                    }
                }
        } else {
            runtimeMap.remove(exitInfo)
        }
    }

    fun destroyAllRuntimes(keepInnerApps: Boolean) {
        // Iterates a copy because finishRuntime without an error calls destroyRuntime, which
        // removes entries from runtimeMap.
        HashMap(runtimeMap).also { map ->
            map.keys
                .forEach {
                    val runtime = map[it]
                    if (runtime != null && (!it.isInnerApp || !keepInnerApps)) finishRuntime(it.clientID, runtime, null)
                }
        }.clear()
        // Pool copy for the same reason: destroyRuntime removes from scrappedRuntimes during the
        // loop.
        ArrayList(scrappedRuntimes).forEach { runtime ->
            runtime.getPackageInfo()?.appInfo?.let {
                if (!it.isInnerApp || !keepInnerApps) finishRuntime(it.clientID, runtime, null)
            }
        }
    }

    /**
     * Clears the client's task record first, then either marks the runtime failed or destroys it
     * right away when there is no error.
     */
    private fun finishRuntime(clientID: String, runtime: Runtime<out View>, error: Throwable?) {
        AppStateProxy.clearTask(clientID = clientID, context =  context)
        if (error != null) {
            runtime.currentState = Err(error)
        } else {
            destroyRuntime(runtime)
        }
    }



    /**
     * 如果调用启动接口的时候有可能应用处于还没有执行runtimeManager.launch()
     * 的情况，那么这里就去执行runtimeManager.launch()的方法
     */
    @Synchronized
    fun prepare(appInfo: AppInfo, jumpParam: JumpParam) {
        // The monitor is reentrant, so calling the synchronized launch() from here does not
        // deadlock.
        if (!launchStarted.get()) launch()
        prepareBiz(appInfo, jumpParam)
    }

    /**
     * Three sources for a runtime: the stored one for this AppInfo, the spare preloadedRuntime for
     * apps, or a new one from RuntimeFactory. Games always get a new runtime and never use or
     * refill the spare.
     */
    private fun prepareBiz(appInfo: AppInfo, jumpParam: JumpParam) {
        BLog.d(tag, "runtime manager prepareBiz")

        val runtimeStored = runtimeMap[appInfo]

        if (runtimeStored != null) {
            // A pooled runtime is being reused, so it leaves the pool before it is reopened.
            scrappedRuntimes.remove(runtimeStored)
            runtimeStored.open(appInfo, jumpParam)
        } else {
            val target = if (jumpParam.isGame) {
                RuntimeFactory.createRuntime<Runtime<out View>>(appInfo.engineType, jumpParam, context) {
                    it.open(appInfo, jumpParam)
                }.also {
                    runtimeMap[appInfo] = it
                }
            } else {
                // Seconds since the web start time, zero-padded to seven digits by timeFormat,
                // sent with the preload hit/miss report.
                val preloadTime = timeFormat.format((SystemClock.elapsedRealtime() - AppStartupTracker.getWebStartTime()) / 1000)
                val runtime: AppRuntime
                // A miss happens when there is no spare or the spare already serves an app; a new
                // runtime is then built and opened.
                if (preloadedRuntime == null || preloadedRuntime!!.isBizBound()) {
                    SmallAppReporter.reportSuccessRate("runtimePreload", false, jumpParam.id, "time", preloadTime)
                    runtime = RuntimeFactory.createRuntime(appInfo.engineType, jumpParam, context) {
                        it.open(appInfo,jumpParam)
                    }
                    // Marks that a runtime was built without any spare existing, which stops
                    // launch() from queuing its own spare later.
                    if (preloadedRuntime == null && !jumpParam.isGame) hasCreateRuntime = true
                } else {
                    SmallAppReporter.reportSuccessRate("runtimePreload", true, jumpParam.id, "time", preloadTime)
                    runtime = preloadedRuntime!!
                    runtime.open(appInfo, jumpParam)
                }
                runtime.also {
                    runtimeMap[appInfo] = it
                    // The spare was either consumed or bypassed, so another one is scheduled.
                    schedulePreload(jumpParam)
                }
            }

            // Maps runtime events to lifecycle broadcasts and package reports: start is action 0,
            // show is 1 and hide is 2. Both error and completion of the event stream count as
            // close, action 3.
            target.observeEvents().subscribe(
                {
                    if (it == Runtime.RuntimeEvent.OnStart) {
                        LifecycleBroadcaster.sendStart(appInfo)
                        SmallAppReporter.reportPackage(appInfo = appInfo ,action = 0)
                    } else if (it is Runtime.RuntimeEvent.OnShow) {
                        LifecycleBroadcaster.sendShow(appInfo)
                        SmallAppReporter.reportPackage(appInfo = appInfo,action = 1)
                    } else if (it == Runtime.RuntimeEvent.OnHide) {
                        LifecycleBroadcaster.sendHide(appInfo)
                        SmallAppReporter.reportPackage(appInfo = appInfo,action = 2)
                    }
                }, {
                    ErrorLogger.log(it)
                    LifecycleBroadcaster.sendClose(appInfo)
                    SmallAppReporter.reportPackage(appInfo = appInfo,action = 3)
                }, {
                    LifecycleBroadcaster.sendClose(appInfo)
                    SmallAppReporter.reportPackage(appInfo = appInfo,action = 3)
                }
            )
        }
    }

    private var hasCreateRuntime = false
    /**
     * Clears the reference to the spare at once, so a consumed runtime is never handed out again.
     * After delayMills (6 s by default) it waits for an idle moment and builds a new spare only if
     * none has appeared meanwhile.
     */
    private fun schedulePreload(jumpParam: JumpParam, delayMills: Long = 6000) {
        if (jumpParam.isGame) return
        preloadedRuntime = null
        postDelayed(delayMills) {
            Looper.myQueue().addIdleHandler {
                SmallAppReporter.logDebug("runtimeManager", "preload new standby runtime standby runtime used", null, null, true)
                if (preloadedRuntime == null) {
                    preloadedRuntime = RuntimeFactory.createRuntime(-1, 0, context)
                }
                false
            }
        }
    }

    /**
     * Pads to at least seven digits: a value of 12 formats as 0000012.
     */
    private val timeFormat = DecimalFormat("0000000")

    @Synchronized
    fun <R : View> getView(uiContext: Context, appInfo: AppInfo, jumpParam: JumpParam): Single<R> {
        val runtimeStored = runtimeMap.keys.find { it == appInfo }?.let { runtimeMap[it] }
        return if (runtimeStored != null) {
            BLog.d(tag, "runtime manager, biz launched getView")
            scrappedRuntimes.remove(runtimeStored)
            (runtimeStored as Runtime<R>).createView(uiContext, jumpParam)
        } else {
            SmallAppReporter.logDebug("runtimeManager", "biz not launch, prepare first, then getView", null, null, true)
            prepare(appInfo, jumpParam)
            val runtime = runtimeMap[appInfo]
            if (runtime != null) {
                scrappedRuntimes.remove(runtime)
                (runtime as Runtime<R>).createView(uiContext, jumpParam)
            } else {
                SmallAppReporter.reportEvent("startNewPage", "getWebView", appInfo.clientID, "after prepareBiz can not find appInfo matches gave", false, true, true)
                Single.error(IllegalArgumentException("after prepareBiz can not find appInfo matches gave $appInfo"))
            }
        }

    }

    /**
     * Emits the cached config at once when the runtime has it. Otherwise it defers to the
     * runtime's own observable. With no runtime yet, it waits for the first put of this AppInfo
     * into runtimeMap and then observes that runtime.
     */
    fun getPageConfig(appInfo: AppInfo, pageUrl: String): Observable<SAPageConfig> {
        val runtime = runtimeMap[appInfo]
        val pageConfig = runtime?.getPageConfig(pageUrl)
        return if (pageConfig != null) {
            Observable.just(pageConfig)
        } else {
            runtime?.observePageConfig(pageUrl)
                ?: runtimeMap.getObservable(ObservableHashMap.ACTION_PUT)
                    .takeFirst { it.first == appInfo }
                    .flatMap { it.second!!.observePageConfig(pageUrl) }
        }
    }

    @Synchronized
    fun onContainerFinished(clientID: String) {
        // Several keys may share a clientID; the last one found in key-set iteration order is
        // used.
        val key = runtimeMap.keys.filter { it.clientID == clientID }.lastOrNull() ?: return
        val runtime = runtimeMap[key] ?: return

        // Game runtimes and runtimes in Err are released and dropped, because neither is put back
        // in the pool. Every other runtime goes to the pool via recycleRuntime.
        if (runtime is GameRuntime) {
            BLog.d(tag, "destroy game runtime when container finished")
            runtime.release()
            runtimeMap.remove(key)
        } else if (runtime.currentState is Runtime.RuntimeState.Err) {
            BLog.d(tag, "destroy runtime that can not reuse")
            runtime.release()
            runtimeMap.remove(key)
        } else {
            recycleRuntime(key, runtime)
        }
    }

    @Synchronized
    fun getRuntimeState(clientID: String): Runtime.RuntimeState {
        // Empty means no runtime with this clientID exists in runtimeMap.
        val key = runtimeMap.keys.filter { it.clientID == clientID }.lastOrNull() ?: return Runtime.RuntimeState.Empty
        val runtime = runtimeMap[key] ?: scrappedRuntimes.find { key == it.getPackageInfo()?.appInfo } ?: return Runtime.RuntimeState.Empty
        return runtime.currentState
    }

    fun getPageTabType(appInfo: AppInfo, pageUrl: String): Int {
        // A page that is part of a tab maps to AppStateProxy.stateVersion. A non-tab page, an
        // unknown page or a missing runtime all map to defaultState.
        return runtimeMap[appInfo]?.getPageConfig(pageUrl)?.run { if (inTab) AppStateProxy.stateVersion else AppStateProxy.defaultState } ?: AppStateProxy.defaultState
    }

    @Synchronized
    fun subscribeAppState(appInfo: AppInfo, waitCreate: Boolean): Observable<Runtime.RuntimeState> {
        val runtime = runtimeMap[appInfo]
        return when {
            runtime != null -> runtime.stateObservable
            waitCreate -> {
                BLog.d(tag, "subscribeAppState wait")
                return runtimeMap.getObservable(ObservableHashMap.ACTION_PUT)
                    .filter { it.first == appInfo && it.second != null }
                    .flatMap { it.second!!.stateObservable }
            }

            else -> Observable.just(Runtime.RuntimeState.Empty)
        }
    }

    @Throws(JSONException::class)
    fun getRuntimeStatus(): JSONObject {
        val json = JSONObject()
        val preloadStatus = preloadedRuntime != null && !preloadedRuntime!!.isBizBound()
        json.put("preload", preloadStatus)
        val scrappedIds = scrappedRuntimes.map { it.getPackageInfo()?.appInfo?.clientID ?: "" }.toList()
        json.put("scrapped", JSONArray(scrappedIds))
        val allIds = runtimeMap.keys.map { it.clientID }.toList()
        json.put("all", JSONArray(allIds))
        return json
    }

    /**
     * Base script entry first, then the app's own entry. Returns an empty array when no runtime
     * matches or the package info is not loaded.
     */
    fun getPackageEntries(clientID: String): Array<PackageEntry> {
        return runtimeMap.entries.find { it.key.clientID == clientID }
                ?.value?.getPackageInfo()
                ?.let {
                    arrayOf(
                            it.baseScriptInfo.packageEntry,
                            it.packageEntry
                    )
                } ?: arrayOf()
    }

    /**
     * Evicts the oldest pooled runtimes until there is room, then appends this one. Example: pool
     * size 1 with one runtime already pooled gives flowCount = 1 + 1 - 1 = 1, so index 0 is
     * removed from runtimeMap and the pool and released before the new runtime is added.
     */
    private fun recycleRuntime(appInfo: AppInfo, runtime: Runtime<out View>) {
        if (scrappedPoolSize > 0) {
            val flowCount = scrappedRuntimes.size + 1 - scrappedPoolSize
            if (flowCount > 0) {
                 for (index in 1 .. flowCount) {
                    scrappedRuntimes.removeAt(0).let {
                        val info = it.getPackageInfo()?.appInfo
                        if (info != null ) {
                            val flowOutInfo = runtimeMap.keys.filter { it == info }.lastOrNull()
                            flowOutInfo?.let { runtimeMap.remove(it) }
                        }
                        BLog.d(tag, "destroy runtime when scrapped pool over flow")
                        it.release()
                    }
                }
            }
            scrappedRuntimes.add(runtime)
        } else {
            // Without a pool the runtime cannot be kept, so it is unmapped and released
            // immediately.
            runtimeMap.remove(appInfo)
            BLog.d(tag, "destroy runtime when scrapped pool size == 0")
            runtime.release()
        }
    }

    /**
     * Detaches the runtime from all three holders (the spare slot, runtimeMap via its package's
     * AppInfo, and the pool) before releasing it. A runtime without package info is never removed
     * from runtimeMap here.
     */
    private fun destroyRuntime(runtime: Runtime<out View>) {
        if (runtime == preloadedRuntime) {
            preloadedRuntime = null
        }
        runtime.getPackageInfo()?.appInfo?.let { appInfo ->
            runtimeMap.keys.filter { it == appInfo }.lastOrNull()?.let { runtimeMap.remove(it) }
        }
        scrappedRuntimes.remove(runtime)
        BLog.d(tag, "destroyRuntime")
        runtime.release()
    }

    object RuntimeFactory {
        /**
         * runtimeType 0 builds an AppRuntime and 1 builds a GameRuntime with the engine type; any
         * other value throws. The state subscription is set up before function runs, so a fatal
         * Err raised while opening still reaches destroyRuntime.
         */
        fun <RT : Runtime<out View>> createRuntime(engineType: Int, runtimeType: Int, context: Context, function: ((Runtime<out View>) -> Unit)? = null): RT {
           return when(runtimeType) {
               0 -> AppRuntime(context)
               1 -> GameRuntime(context, engineType)
               else -> throw IllegalArgumentException("不支持的runtime类型")
            }.apply {
                stateObservable
                    // errors caused by deliberate destruction are ignored
                    .takeFirst { it is Runtime.RuntimeState.Err && it.error !is NonFatalException }
                    .subscribeLogged("runtime_manager_subscribe_runtime_state") {
                        destroyRuntime(this)
                   }
                destroy()
            }.also {
                function?.let { it1 -> it1(it) }
            } as RT
        }

        /**
         * Picks runtimeType 1 for games and 0 for everything else from the jump parameters.
         */
        fun <RT : Runtime<out View>> createRuntime(engineType: Int, jumpParam: JumpParam, context: Context, function: ((Runtime<out View>) -> Unit)?): RT =
            createRuntime(engineType, if (jumpParam.isGame) 1 else 0, context, function)
    }
}
