/*
 * Shows a loading screen while a small app's configuration is fetched and its runtime is prepared,
 * then hands off to the app's own page. onCreate styles the window, builds the views and routes
 * the launch intent by its action. The config action fetches AppInfo, and its handler stores the
 * result on the intent, prepares the runtime and, for games, asks for login before bindAppInfo
 * runs. The redirect-wait action goes straight to the login check. bindAppInfo combines the
 * runtime state with the animation flag and starts the real activity once the runtime reports
 * DestroyedState. pendingReport and runtimeState are shared with onBackPressed, which reports why
 * the user left.
 */
package com.bilibili.lib.fasthybrid.container

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout

import app.player.ErrorLogger2
import app.player.StatusBarUtils

import com.bilibili.api.BiliApiException
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.ui.modal.ModalBean
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppInfoErr
import com.bilibili.lib.fasthybrid.packages.config.AppConfigManager
import com.bilibili.lib.fasthybrid.report.PageReporter2
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.Runtime
import com.bilibili.lib.fasthybrid.runtime.NonFatalException
import com.bilibili.lib.fasthybrid.uimodule.widget.LoadingErrorView
import com.bilibili.lib.fasthybrid.uimodule.widget.modal.ModalLayout
import com.bilibili.lib.fasthybrid.uimodule.widget.more.MoreView
import com.bilibili.lib.fasthybrid.utils.runScript
import com.bilibili.lib.fasthybrid.utils.addTo
import com.bilibili.lib.fasthybrid.utils.forEachChild
import com.bilibili.lib.fasthybrid.utils.logError
import com.bilibili.lib.fasthybrid.utils.postDelayed
import com.bilibili.lib.fasthybrid.utils.setLightStatusBar
import com.bilibili.lib.fasthybrid.utils.stripQuery
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.lib.fasthybrid.container.ActivityEvent
import com.bilibili.lib.fasthybrid.container.ForResultHandlerDelegate
import com.bilibili.lib.fasthybrid.container.ForResultHybridContext
import com.bilibili.lib.fasthybrid.container.PageEvent

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action0
import rx.functions.Action1
import rx.functions.Func2
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription

import tv.danmaku.android.log.BLog

class LoadingActivity : AppCompatActivity(), ForResultHybridContext {

    /**
     * Intent extra keys and action strings; routeIntent switches on the three actions and ignores
     * any other action.
     */
    companion object {
        val pageUrlKey = "page_url"
        val errorDescKey = "error_desc"
        val noRetryAction = "small_app_error_no_retry"
        val loadConfigAction = "small_app_load_config"
        val redirectWaitAction = "small_app_redirect_wait"
    }

    private val configuration = AppConfigManager
    /**
     * Latest state from bindAppInfo's subscription; it stays IdleState until then and is read only
     * by onBackPressed to name the stage the user dropped at.
     */
    private var runtimeState: Runtime.RuntimeState = Runtime.RuntimeState.IdleState

    // 存储一次性上报逻辑
    private var pendingReport: Pair<String, Array<String>>? = null

    private lateinit var loadingErrorView: LoadingErrorView
    private lateinit var modalLayout: ModalLayout
    private lateinit var moreView: MoreView
    /**
     * Read lazily from the launch intent and stays null if the extra is missing; later intents
     * from onNewIntent do not change it.
     */
    private val jumpParamLazy = lazy<JumpParam?> { intent.getParcelableExtra<JumpParam>("jump_param") }
    private val subscriptions = CompositeSubscription()
    private val animFinishedSubject = BehaviorSubject.create(true) // 为了加快启动速度，视觉体验无所谓了
    /**
     * Created on first use through forResultHandler, which getForResultFragment, observeResult and
     * observeEvent all delegate to.
     */
    private val forResultHandlerLazy = lazy { ForResultHandlerDelegate(supportFragmentManager) }
    /**
     * Subscribed as soon as the activity object is constructed. It takes only the first AppInfo
     * error whose clientID matches this launch's id, reports a cold_pagedrop with the time since
     * the JumpParam was created, and closes the screen; onDestroy unsubscribes it.
     */
    private val appInfoErrSubs = configuration.observeAppInfoErrors()
            .observeOn(AndroidSchedulers.mainThread())
            .takeFirst {
                it.clientID == jumpParamLazy.value?.id
            }
            .map {
                it to jumpParamLazy.value!!
            }.subscribeLogged("appInfoErrSubs") {
                SmallAppReporter.logDebug("dispatcherActivity", "finish by info error", it.first.clientID)
                val pageUrl = it.second.pageUrl.stripQuery() ?: ""
                // Elapsed milliseconds since createTime; e.g. created at 10000 ms uptime and
                // failing at 12500 gives 2500.
                val reportT = SystemClock.elapsedRealtime() - it.second.createTime
                SmallAppReporter.reportDurationMsg("cold_pagedrop", pageUrl, reportT, it.first.clientID, "configFail",
                        kv = *arrayOf("errMsg", it.first.t.message ?: ""))
                finish()
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Empty string when the launch has no JumpParam, so node recording still runs.
        val clientId = jumpParam?.id ?: ""
        SmallAppReporter.recordNode(clientId, "LoadingCreate")
        // The subject already starts at true, so this and onEnterAnimationComplete only re-emit
        // true, which distinctUntilChanged in bindAppInfo drops.
        postDelayed(800) { animFinishedSubject.onNext(true) } // 800ms 后视为进场动画已结束
        val isGame = jumpParam?.isGame ?: false
        val isValidAppId = (jumpParam?.isValidAppId ?: false)
        // Games go full screen with hidden bars; other apps get a light, translucent status bar.
        if (isGame) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN) //全屏
            // The immersive flags exist only from KitKat on, so older devices get just
            // FLAG_FULLSCREEN.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // 隐藏状态栏 和 导航条
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        } else {
            setLightStatusBar(true)
            StatusBarUtils.setTranslucentStatusBar(this)
        }

        // Wraps routeIntent so the WebGL callback below can route the same launch intent.
        val bindIntent = { intent: Intent -> routeIntent(intent) }

        if (isGame) {
            // WebGL 支持情况未知时，检测完成后再处理 intent
            if (HybridEnv.cachedFlag == null) {
                // The callback ignores the WebGL result, so routing waits for the check to finish
                // but happens whether WebGL is supported or not; the result itself only lands in
                // HybridEnv.cachedFlag.
                setupViews(isGame, isValidAppId) { bindIntent(intent) }
            } else {
                // The result is already cached, so no probe WebView is needed and the intent is
                // routed at once.
                setupViews(isGame, isValidAppId, null)
                bindIntent(intent)
            }
        } else {
            setupViews(isGame, isValidAppId, null)
            bindIntent(intent)
        }
    }

    /**
     * onCreate only
     */
    private fun setupViews(isGame: Boolean, isValidAppId: Boolean, intent: ((Boolean) -> Unit)? = null) {
        // Must run before routeIntent, because loadingErrorView and modalLayout are lateinit and
        // every handler touches them.
        setContentView(AppResources.layout.small_app_activity_loading)
        loadingErrorView = findViewById(AppResources.id.loading_error)
        modalLayout = findViewById(AppResources.id.modal_layer)
        findViewById<View>(AppResources.id.back_frame).apply {
            setOnClickListener {
                onBackPressed()
            }
            (layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) StatusBarUtils.getStatusBarHeight(this@LoadingActivity) else 0
            // The back button is shown only for non-game launches with a valid app id; an invalid
            // id gets MoreView's close button instead.
            visibility = if (!isGame && isValidAppId) View.VISIBLE else View.GONE
        }
        moreView = findViewById(AppResources.id.more_view)
        // Comparing with false excludes a null jumpParam, so a missing param hides MoreView too.
        if (jumpParam?.isValidAppId == false) {
            moreView.setOnCloseListener { onBackPressed(); true }
            moreView.setOnMoreClickListener { true }
            (moreView.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                        // Below KitKat the status bar height is not added, which matches the back
                        // button's zero offset.
                        StatusBarUtils.getStatusBarHeight(this) + resources.getDimensionPixelSize(AppResources.dimen.small_app_more_view_margin_top)
                    else resources.getDimensionPixelSize(AppResources.dimen.small_app_more_view_margin_top)
            moreView.visibility = View.VISIBLE
            moreView.setDarkMode(true)
        } else {
            moreView.visibility = View.GONE
        }
        // Games replace the margin with one that has no status bar height, since the bar is hidden
        // in full screen.
        if (isGame) {
            (moreView.layoutParams as ViewGroup.MarginLayoutParams).topMargin = resources.getDimensionPixelSize(AppResources.dimen.small_app_more_view_margin_top)
        }
        // Shows the generic loading state; bindAppInfo later replaces it with the app's name and
        // logo.
        loadingErrorView.showLoading(gameLoading = isGame)

        // 用一个隐藏的 WebView 检测 WebGL 支持
        if (intent != null && isGame) {
            val cacheFlag = HybridEnv.cachedFlag
            // Only an unknown flag starts the probe. A cached false reports no support right away,
            // and a cached true does nothing here.
            if (cacheFlag == null) {
                val root = findViewById<FrameLayout>(AppResources.id.loading_root)
                try {
                    val webView = WebView(this)
                    webView.settings.javaScriptEnabled = true
                    val userAgent = webView.settings.userAgentString ?: ""
                    // Added at index 0 so it sits beneath the other children of loading_root;
                    // onDestroy destroys any WebView it finds there.
                    root.addView(webView, 0)
                    // The check runs on the first pre-draw pass, once the WebView is in the view
                    // tree.
                    webView.viewTreeObserver.addOnPreDrawListener(WebGLChecker(webView, userAgent, intent))
                } catch (e: Exception) {
                    ErrorLogger2.logError(e)
                    // A WebView that cannot be created counts as no WebGL, so the launch still
                    // goes on.
                    intent(false)
                }
            } else if (cacheFlag == false) {
                intent(false)
            }
        }
    }

    override fun onEnterAnimationComplete() {
        super.onEnterAnimationComplete()
        animFinishedSubject.onNext(true)
    }

    /**
     * Needs both the app_info and jump_param extras and throws NullPointerException without them;
     * on the config path, AppInfoHandler puts app_info on the intent before this runs.
     */
    private fun bindAppInfo(intent: Intent) {
        val appInfo = intent.extras?.getParcelable<AppInfo>("app_info") ?: throw NullPointerException()
        val isInnerApp = appInfo.isInnerApp()
        val jumpParam = intent.extras?.getParcelable<JumpParam>("jump_param") ?: throw NullPointerException()
        // A missing extra and a missing flag both default to false.
        val forceStartActivity = intent.extras?.getBoolean("force_task_clear", false) ?: false
        val isGame = jumpParam.isGame
        loadingErrorView.showLoading(appInfo.getName(), appInfo.getLogo(), gameLoading = isGame)
        // Emits a pair whenever the runtime state or the animation flag changes; because the flag
        // starts true, the first runtime state passes through at once.
        Observable.combineLatest(
                FastHybridManager.observeRuntimeState(appInfo),
                animFinishedSubject.distinctUntilChanged(),
                StateCombiner)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    BLog.d("dispatcherPage", it.toString())
                    // Stored before the flag check, so onBackPressed sees the latest stage even
                    // while the screen is still waiting.
                    this.runtimeState = it.first

                    if (it.second) {
                        // DestroyedState is the hand-off trigger here: the app's activity is
                        // started and this screen is closed.
                        if (it.first == Runtime.RuntimeState.DestroyedState) {
                            SmallAppReporter.recordNode(jumpParam.id, "LoadingNotified")
                            if (appInfo.isGame()) {
                                loadingErrorView.updateProgress(100)   // 显式填满进度条
                            }
                            FastHybridManager.innerStartActivity(this, appInfo, jumpParam, true, forceCreate = forceStartActivity)
                            finish()
                            // Outside apps get a slow fade-in, and inner apps get no transition
                            // animation.
                            if (isInnerApp.not()) {
                                overridePendingTransition(AppResources.anim.small_app_slow_fade_in, AppResources.anim.small_app_slow_stay)
                            } else {
                                overridePendingTransition(0, 0)
                            }
                        } else if (it.first is Runtime.RuntimeState.Err
                                && !((it.first as Runtime.RuntimeState.Err).error is NonFatalException)) {
                            // Only fatal errors show the error view and open the backup URL;
                            // states carrying a NonFatalException are ignored and loading goes on.
                            loadingErrorView.showError(getString(AppResources.string.small_app_loading_error), null, appInfo.isInnerApp())
                            FastHybridManager.openBackupUrl(this, appInfo, jumpParam, true)
                        }
                    }
                }, {
                    // A stream error shows the same error view but does not open the backup URL.
                    loadingErrorView.showError(getString(AppResources.string.small_app_loading_error), null, appInfo.isInnerApp())
                    logError(it, "dispatchActivity subscribeAppState")
                }).addTo(subscriptions)
    }

    /**
     * Reports the drop on each back press: a page drop, an appDrop event with the wait time, and a
     * cold_pagedrop whose reason comes from pendingReport if set, or else from runtimeState. It
     * then releases this id's runtime before the default back handling.
     */
    override fun onBackPressed() {
        jumpParam?.let {
            val pageReporter = PageReporter2(it.id, it.pagePath, it.createTime, it.originalUrl)
            pageReporter.reportPageDrop()
            SmallAppReporter.reportEvent(
                    "launchApp",
                    "appDrop",
                    it.id,
                    "dropInDispatchPage",
                    kv = *arrayOf("waitTime", (SystemClock.elapsedRealtime() - it.createTime).toString())
            )
            // pendingReport names a stage the runtime state cannot show: loadConfig while config
            // is being fetched, configFail or loginFail.
            if (pendingReport != null) {
                val reportT = SystemClock.elapsedRealtime() - it.createTime
                val reportInfo = pendingReport!!
                SmallAppReporter.reportDurationMsg("cold_pagedrop", it.pageUrl, reportT, it.id, reportInfo.first,
                        kv = *(reportInfo.second))
            } else {
                val reportT = SystemClock.elapsedRealtime() - it.createTime
                val current = runtimeState
                // The checks run in state order and the first match wins; e.g. a state before
                // LoadedState gives loadBaseRes, and one at or past PausedState but before
                // DestroyedState gives loadGameJS for games or loadService otherwise.
                val reportInfo = when {
                    current.compareOrder(Runtime.RuntimeState.LoadedState) < 0 -> "loadBaseRes"
                    current.compareOrder(Runtime.RuntimeState.PausedState) < 0 -> "loadModRes"
                    current.compareOrder(Runtime.RuntimeState.DestroyedState) < 0 -> if (it.isGame) "loadGameJS" else "loadService"
                    // States not ordered before DestroyedState fall through to the error message
                    // or the raw order number.
                    current is Runtime.RuntimeState.Err -> "unknown: ${(current as Runtime.RuntimeState.Err).error.message}"
                    else -> "unknown: ${current.order}"
                }
                SmallAppReporter.reportDurationMsg("cold_pagedrop", it.pageUrl, reportT, it.id, reportInfo)
            }
        }
        // Runs on every back press, including those sent by the back button and by the login
        // dialog's cancel.
        jumpParam?.id?.let { FastHybridManager.releaseRuntime(it) }

        super.onBackPressed()
    }

    override fun onDestroy() {
        // Destroys the probe WebView added by setupViews, if there is one, so it does not outlive
        // the activity.
        findViewById<FrameLayout>(AppResources.id.loading_root).forEachChild { view, _ ->
            if (view is WebView) {
                view.destroy()
            }
        }
        // clear unsubscribes the config and runtime-state subscriptions.
        subscriptions.clear()
        animFinishedSubject.onCompleted()
        // appInfoErrSubs is not in the composite, so it has to be unsubscribed on its own.
        appInfoErrSubs.unsubscribe()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A relaunch goes through the same routing, but jumpParam for reports and layout still
        // comes from the first intent.
        routeIntent(intent)
    }

    private fun routeIntent(intent: Intent) {
        // Each branch reads jump_param from the given intent rather than using the cached
        // jumpParam.
        when (intent.action) {
            loadConfigAction -> {
                val jumpParam = intent.getParcelableExtra<JumpParam>("jump_param")
                if (jumpParam == null) {
                    // A missing param reports invalidUrl and closes the screen.
                    SmallAppReporter.reportEvent("launchApp", "invalidUrl", msg = "jump param null")
                    finish()
                    return
                }
                val isGame = jumpParam.isGame
                // Set before the fetch so a back press during the request reports loadConfig; both
                // handlers clear or replace it.
                pendingReport = "loadConfig" to emptyArray<String>()
                // Success and failure are handled on the main thread, and onDestroy clears the
                // subscription.
                configuration.observeAppInfoByJump(jumpParam)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(AppInfoHandler(this, jumpParam, intent, isGame),
                                ConfigErrorHandler(this, jumpParam, isGame, intent))
                        .addTo(subscriptions)
            }
            redirectWaitAction -> {
                val jumpParam = intent.getParcelableExtra<JumpParam>("jump_param")
                if (jumpParam == null) {
                    SmallAppReporter.reportEvent("launchApp", "invalidUrl", msg = "jump param null")
                    finish()
                    return
                }
                val isGame = jumpParam.isGame
                // Skips the config fetch, so the intent must already carry app_info for
                // bindAppInfo.
                checkLoginThen(isGame, { bindAppInfo(intent) }, ResumeAction(this, isGame, intent))
            }
            noRetryAction -> {
                // Shows the text from the error_desc extra; this branch starts no loading or
                // fetch.
                loadingErrorView.showError(intent.getStringExtra(errorDescKey))
            }
        }
    }

    /**
     * Handles the fetched config. It shows any error the AppInfo carries; otherwise it stores the
     * AppInfo on the intent, prepares the runtime and binds it after the login check. It exposes
     * activity, intent and isGame so DispatchAction can retry the login.
     */
    private class AppInfoHandler(val activity: LoadingActivity,
                                 private val param: JumpParam,
                                 val intent: Intent,
                                 val isGame: Boolean) : Action1<AppInfo> {
        override fun call(appInfo: AppInfo) {
            activity.pendingReport = null
            SmallAppReporter.recordNode(param.id, "AppInfoREd")
            val appInfoErr = appInfo.getAppInfoErr()
            if (appInfoErr != null) {
                if (appInfo.isInnerApp()) {
                    // Inner apps show the message with its subtitle, and the check-update text is
                    // added for one specific error code only.
                    activity.loadingErrorView.showError(appInfoErr.errMsg, appInfoErr.errSubTitle,
                            true, null,
                            if (appInfoErr.errCode == 83062000) activity.getString(AppResources.string.small_app_check_update_path) else null)
                } else {
                    activity.showInfoError(appInfo, appInfoErr)
                }
                // Replaces the marker cleared above, so a later back press reports configFail with
                // this message.
                activity.pendingReport = "configFail" to (arrayOf("errMsg", appInfoErr.errMsg
                        ?: ""))
            } else {
                if (appInfo.isGame()) {
                    activity.loadingErrorView.updateProgress(30) // 显式提升进度条
                }
                SmallAppReporter.logDebug("dispatcher_handle_intent", "fetch success : $appInfo")
                // bindAppInfo reads app_info back from this intent, so this must come before it.
                intent.putExtra("app_info", appInfo)
                // 每次尝试状态机的准备工作
                FastHybridManager.prepareRuntime(appInfo, param)
                // Non-game apps bind at once; games need a login first, and a failed or cancelled
                // login goes to DispatchAction.
                activity.checkLoginThen(isGame, { activity.bindAppInfo(intent) }, DispatchAction(this))
            }
        }
    }

    /**
     * Handles a failed config request. It reports the failure, adding the API code and message for
     * a BiliApiException, then shows the error with a retry that reruns routeIntent on the same
     * intent, and marks configFail for the back-press report.
     */
    private class ConfigErrorHandler(private val activity: LoadingActivity,
                                     private val param: JumpParam,
                                     private val isGame: Boolean,
                                     private val intent: Intent) : Action1<Throwable> {
        override fun call(t: Throwable) {
            activity.pendingReport = null
            // Only API exceptions add code and msg key-value pairs; other errors report with none.
            val p = if (t is BiliApiException) {
                arrayOf("code", "${t.mCode}", "msg", t.message ?: "")
            } else arrayOf<String>()
            SmallAppReporter.reportEvent("launchApp", "requestConfig", param.id, t.message,
                    kv = *(p))

            // Non-API errors show their message only in test channel builds and show null
            // elsewhere; one API error code gets no retry callback.
            activity.loadingErrorView.showError(
                    if (t is BiliApiException) t.message
                    else if (HybridEnv.isTestChannel) t.message + " 测试渠道包才显示"
                    else null,
                    null,
                    param.isValidAppId,
                    if (t is BiliApiException && t.mCode == 83001003) null
                    else {
                        {
                            // Retry brings back the loading view and re-enters routeIntent, which
                            // sets pendingReport to loadConfig again and fetches again.
                            activity.loadingErrorView.showLoading(activity.getString(AppResources.string.small_app_loading),
                                    gameLoading = isGame)
                            activity.routeIntent(intent)
                        }
                    }
            )

            // Set after showError, overwriting the null set at the start of this method.
            activity.pendingReport = "configFail" to arrayOf("errMsg", t.message ?: "")

        }
    }

    /**
     * Login retry loop: it shows the login dialog and, on confirm, checks login again with itself
     * as the failure action, so each failed login asks again until the user logs in or cancels.
     */
    private class DispatchAction(private val owner: AppInfoHandler) : Action0 {
        override fun call() {
            owner.activity.showLoginDialog {
                owner.activity.checkLoginThen(owner.isGame, { owner.activity.bindAppInfo(owner.intent) }, this)
            }
        }
    }

    /**
     * The same loop as DispatchAction for the redirect-wait path, holding its own activity, flag
     * and intent instead of an AppInfoHandler.
     */
    private class ResumeAction(private val activity: LoadingActivity,
                               private val isGame: Boolean,
                               private val intent: Intent) : Action0 {
        override fun call() {
            activity.showLoginDialog {
                activity.checkLoginThen(isGame, { activity.bindAppInfo(intent) }, this)
            }
        }
    }

    /**
     * Two specific error codes get their own layouts built from the AppInfo; any other code shows
     * the message and subtitle joined into one string, and a null subtitle adds nothing.
     */
    private fun showInfoError(appInfo: AppInfo, infoErr: AppInfoErr) {
        when (infoErr.errCode) {
            83062000 -> {
                loadingErrorView.showSpecialError(appInfo, infoErr)
            }
            83063000 -> {
                loadingErrorView.showCompactSpecialError(appInfo, infoErr)
            }
            else -> loadingErrorView.showError(infoErr.errMsg + (infoErr.errSubTitle
                    ?: ""), null, appInfo.isInnerApp())

        }
    }

    /**
     * Confirm runs the given retry; cancel marks loginFail for reporting and goes through
     * onBackPressed, which reports the drop and releases the runtime.
     */
    private fun showLoginDialog(onPositionOk: () -> Unit) {
        modalLayout.showModal(ModalBean().apply {
            title = "提示"
            content = "登录后才能访问小程序"
            confirmText = "登录"
            cancelText = "退出"
            confirmColor = "#f8f8ff"
            cancelColor = "#999999"
        }, {
            onPositionOk()
        }, {
            // The marker is set only when a JumpParam exists, since onBackPressed reports nothing
            // without one.
            jumpParam?.let {
                pendingReport = "loginFail" to emptyArray<String>()
            }
            onBackPressed()
        })
    }

    /**
     * Delegates to jumpParamLazy, so appInfoErrSubs and this property share one read of the
     * intent.
     */
    private val jumpParam by
    jumpParamLazy

    /**
     * Only games need login, so non-game launches run ok right away. A logged-out game user is
     * sent to login, and the first result for request code 63549 decides: RESULT_OK runs ok, while
     * any other result or an error runs the error action.
     */
    private fun checkLoginThen(isGame: Boolean, ok: () -> Unit, error: Action0) {
        if (!isGame) {
            ok()
        } else if (!PassportManager.isLoggedIn()) {
            SmallAppRouter.openLoginForResult(this)
            observeResult(63549).take(1)
                    .subscribe(LoginResultHandler(error, ok), LoginErrorHandler(error))
        } else {
            ok()
        }
    }

    /**
     * All three ForResultHybridContext members go through the same lazily created delegate.
     */
    override fun getForResultFragment(): Fragment = forResultHandler.forResultFragment

    override fun observeResult(requestCode: Int): Observable<ActivityEvent> =
            forResultHandler.observeResult(requestCode)

    override fun observeEvent(requestCode: Int): Observable<PageEvent> =
            forResultHandler.observeEvent(requestCode)

    private val forResultHandler: ForResultHandlerDelegate
        get() = forResultHandlerLazy.value

    /**
     * Maps a login result to ok or to the retry action; only RESULT_OK counts as success.
     */
    private class LoginResultHandler(val action: Action0, val function: () -> Unit) : Action1<ActivityEvent> {
        override fun call(it: ActivityEvent) {
            if (it.resultCode != Activity.RESULT_OK) {
                action.call()
            } else {
                function()
            }
        }
    }

    /**
     * Logs the error and falls back to the retry action, so a failed result stream asks again just
     * as a cancelled login does.
     */
    private class LoginErrorHandler(val action: Action0) : Action1<Throwable> {
        override fun call(it: Throwable) {
            ErrorLogger2.logError(it)
            BLog.w("fastHybrid", it.message)
            action.call()
        }
    }

    /**
     * Pairs the runtime state with the animation flag for combineLatest; a singleton because it
     * holds no state.
     */
    private object StateCombiner : Func2<Runtime.RuntimeState, Boolean, Pair<Runtime.RuntimeState, Boolean>> {
        override fun call(t1: Runtime.RuntimeState, t2: Boolean): Pair<Runtime.RuntimeState, Boolean> {
            return t1 to t2
        }
    }

    /**
     * One-shot probe: on the first pre-draw it removes itself, runs a script that makes a canvas
     * and asks it for a webgl context, caches the answer in HybridEnv.cachedFlag and passes it to
     * the callback.
     */
    private class WebGLChecker(private val view: WebView, private val userAgent: String, private val function: (Boolean) -> Unit) : ViewTreeObserver.OnPreDrawListener {
        companion object {
            /**
             * The script's value is the boolean returned by the immediately invoked function,
             * which is compared below against the string true.
             */
            private const val SCRIPT = """
                            (function(){
                                var canvas = document.createElement('canvas');
                            var webgl = canvas.getContext('webgl');
                            var ___supportWebGL = webgl != null;
                            var canvas = null;
                            var webgl = null;
                            return ___supportWebGL;
                            })();
                """
        }

        override fun onPreDraw(): Boolean {
            view.viewTreeObserver.removeOnPreDrawListener(this)
            view.loadUrl("javascript:;")
            view.runScript(SCRIPT.trimIndent()) {
                // Anything other than the exact string "true", null included, caches false.
                HybridEnv.cachedFlag = "true" == it
                if (HybridEnv.cachedFlag == false) {
                    SmallAppReporter.reportEvent("launchApp", "webGLUnsupported",
                            kv = *arrayOf("ua", userAgent))
                }
                function(HybridEnv.cachedFlag!!)
            }
            // Returning true lets this draw go ahead; the removal above keeps the probe from
            // running again.
            return true
        }
    }
}
