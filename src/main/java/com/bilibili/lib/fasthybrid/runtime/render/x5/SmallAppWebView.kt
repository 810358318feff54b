/*
 * Hosts one small-app page in an X5 WebView: it loads a base HTML page, then the page's render
 * script, exchanges bridge messages with page JS, and turns host lifecycle and scroll activity
 * into page events. Loading follows an integer state: 0 idle, 1 base loading, 2 base finished, 3
 * render script started. loadBiz watches that state to call loadBase and then loadPage, whose
 * script goes to RenderScriptSubscriber. pageLifecycleSubject carries onLoad, onShow, onHide and
 * onUnload into the page through naPipeline, and pageErrorSubject carries load failures. Scroll
 * callbacks feed scrollSubject for throttled and reach-bottom listeners; destroy completes and
 * clears all of it.
 */
package com.bilibili.lib.fasthybrid.runtime.render.x5

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.support.annotation.MainThread
import android.support.v4.view.ViewCompat
import android.text.TextUtils
import android.util.TimingLogger
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateDecelerateInterpolator

import app.player.ErrorReporter2
import app.player.TimeLog
import app.player.TimeLog.TimeLogRegistry

import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.SAPageConfig
import com.bilibili.lib.fasthybrid.packages.exceptions.FileOperationException
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.BehaviorStateHolder
import com.bilibili.lib.fasthybrid.runtime.StateHolder
import com.bilibili.lib.fasthybrid.runtime.bridge.HybridContextHolder
import com.bilibili.lib.fasthybrid.runtime.bridge.JsBridge2
import com.bilibili.lib.fasthybrid.runtime.bridge.LifecycleEventOptions
import com.bilibili.lib.fasthybrid.runtime.bridge.PageHost
import com.bilibili.lib.fasthybrid.runtime.bridge.PageNotFoundOptions
import com.bilibili.lib.fasthybrid.runtime.jscore.JsCore
import com.bilibili.lib.fasthybrid.runtime.jscore.LoadSideEffect
import com.bilibili.lib.fasthybrid.uimodule.widget.text.KeyboardHeightHacker
import com.bilibili.lib.fasthybrid.utils.callFunction
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.getQuery
import com.bilibili.lib.fasthybrid.utils.pathMatches
import com.bilibili.lib.fasthybrid.utils.readTextFromPath
import com.bilibili.lib.fasthybrid.utils.runOnMainThread
import com.bilibili.lib.fasthybrid.utils.subscribeLogged

import com.tencent.smtt.sdk.WebView

import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import kotlin.properties.Delegates
import kotlin.properties.ReadWriteProperty

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

import tv.danmaku.android.log.BLog

class SmallAppWebView(context: Context) : WebView(context), PageHost,
    HybridContextHolder, StateHolder<Int> {
    /**
     * Runs on the false-to-true change of renderLoaded; it is only stored by
     * setOnRenderLoadedListener while rendering is still pending.
     */
    private var renderLoadedCallback: (() -> Unit)? = null
    override var hybridContext: HybridContext? = null
        private set
    /**
     * Created anew in each loadBiz call for the matched page config; its events are unregistered
     * in onDetachedFromWindow.
     */
    private var pageRenderer: RenderSession? = null
    lateinit var packageInfo: AppPackageInfo
        private set
    private var pageConfig: SAPageConfig? = null

    @Volatile
    internal var rootPath: String? = null
    /**
     * Set when the host context reports state 4; while true, onHide is neither posted to the page
     * nor emitted by getPageLifecycleObservable.
     */
    private var pageHidden: Boolean = false

    //scroll
    private var scrollListenerAttached = false
    /**
     * True from touch down until touch up or cancel, or after scrollAndMarkDirty. It marks scrolls
     * as user-driven: it is passed to bottom listeners and makes scroll changes hide the soft
     * keyboard.
     */
    private var scrollDispatchEnabled = false
    private var firstScreenListener: ((String) -> Unit)? = null
    /**
     * Loading state, starting at 0: loadBase sets 1, 2 means the base page finished, and
     * RenderScriptSubscriber sets 3.
     */
    private val stateMachine = BehaviorStateHolder<Int>(0)
    /**
     * Collects long-lived subscriptions so destroy can clear them in one call.
     */
    private val subscriptions = CompositeSubscription()

    /**
     * Exposed to page JS as __SmallApp in init, and used to post lifecycle and page events into
     * the page.
     */
    val naPipeline = JsBridge2(this)

    /**
     * Launch URL of the current page, set in loadBiz; empty until then.
     */
    @JvmField
    internal var pagePath = ""

    //render loaded
    private val renderLoadedDelegate: ReadWriteProperty<Any?, Boolean> =
        Delegates.observable(false) { _, oldValue, newValue ->
            if (newValue != oldValue && newValue) {
                // Fires only on a false-to-true change, so repeated release calls don't run the
                // callback again.
                renderLoadedCallback?.invoke()
            }
        }
    var renderLoaded by renderLoadedDelegate

    /**
     * A BehaviorSubject, so late subscribers get the latest lifecycle event and release can read
     * the current value.
     */
    private val pageLifecycleSubject: BehaviorSubject<String> by lazy { BehaviorSubject.create<String>() }
    /**
     * Keeps the latest error for new getErrorObservable subscribers; it is fed by loadBase,
     * loadPage and RenderScriptSubscriber.
     */
    internal val pageErrorSubject: BehaviorSubject<Throwable> by lazy { BehaviorSubject.create<Throwable>() }
    //scroll

    private val scrollListeners = ArrayList<(Int, SmallAppWebView) -> Unit>()
    /**
     * Called with (offset, previous offset, user-driven flag) on every scroll change, without
     * throttling.
     */
    private val bottomScrollListeners = ArrayList<(Int, Int, Boolean) -> Unit>()
    private val touchListeners = ArrayList<View.OnTouchListener>()
    private val reachBottomListeners = ArrayList<Pair<Int, (Int, SmallAppWebView) -> Unit>>()
    /**
     * Carries vertical scroll offsets from the overscroll and scroll-change callbacks; past the
     * bottom, the scroll-change callbacks push the clamped scroll range instead.
     */
    private val scrollSubject = PublishSubject.create<Int>()

    /**
     * Kept in a field so attachHybridContext can give it the context and destroy can release it.
     */
    private val chromeClient = FileChooserChromeClient()

    /**
     * Default user-agent string read once in init, empty if null; it is attached to reports.
     */
    internal val userAgent: String


    /**
     * Added to hashCode to form the TimeLog key shared by loadBiz and loadPage, separate from the
     * plain hashCode key that loadBase uses.
     */
    private val traceOffset = 82346

    init {
        // Constructor timing splits are collected here and dumped to the log at the end of init.
        val logger = TimingLogger("time_trace", "SAWebView constructor")
        userAgent = settings.userAgentString ?: ""
        settings.javaScriptCanOpenWindowsAutomatically = false

        settings.run {
            javaScriptEnabled = true
            displayZoomControls = false
            builtInZoomControls = false
            setGeolocationEnabled(false)
            setSupportZoom(false)
            view.isLongClickable = false
            view.isHapticFeedbackEnabled = false
            isVerticalScrollBarEnabled = false
        }

        view.setOnLongClickListener(LongClickBlocker)
        logger.addSplit("${System.currentTimeMillis()} end common settings")
        // Page JS reaches naPipeline through the global name __SmallApp.
        addJavascriptInterface(naPipeline, "__SmallApp")
        logger.addSplit("${System.currentTimeMillis()} end add naPipeline bridge")
        webViewClient = SmallAppWebViewClient(this)
        webChromeClient = chromeClient
        logger.addSplit("${System.currentTimeMillis()} end set webview client")
        // setWebContentsDebuggingEnabled needs API 19 or later; it is turned on for debug builds
        // or when web debugging is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(HybridEnv.isDebugApp || HybridEnv.isWebDebugEnabled())
        }
        // One-shot listener: on the first pre-draw it removes itself, then runs and clears every
        // callback queued by runWithContext. It dereferences hybridContext with !!, so
        // attachHybridContext must run before the first draw whenever a callback is queued.
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                view.viewTreeObserver.removeOnPreDrawListener(this)
                synchronized(attachListeners) {
                    attachListeners.forEach {
                        it(hybridContext!!)
                    }
                    attachListeners.clear()
                }
                return true
            }
        })

        // Each touch is forwarded to every registered touch listener first. Returning false leaves
        // the event unconsumed, so the WebView still handles it.
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                touchListeners.forEach {
                    it.onTouch(this@SmallAppWebView, event)
                }
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> scrollDispatchEnabled = true
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> scrollDispatchEnabled =
                        false
                }
                return false
            }
        })
        logger.addSplit("${System.currentTimeMillis()} end addOnPreDrawListener")
        logger.dumpToLog()
    }


    override var currentState: Int
        get() = stateMachine.currentState
        set(value) {
            stateMachine.currentState = value
        }

    override val stateObservable: Observable<Int>
        get() = stateMachine.stateObservable

    //Js Bridge
    override fun respond(dataJson: Any) {
        // state 3: business scripts executed
        if (currentState == 3) {
            this@SmallAppWebView.callFunction("SmallApp", "handleMessage", null, dataJson)
        } else {
            BLog.d("fastHybrid", "call webview handleMessage before render load, wait $dataJson")
            // Before state 3 the message waits. The first emission of 3 delivers it, and
            // takeUntil(BizLoadStateFilter) then completes the subscription, so each message is
            // delivered once.
            stateObservable.filter { it == 3 }
                .takeUntil(BizLoadStateFilter)
                .subscribeLogged("webview_subscribe_self_state_for_message") {
                    this@SmallAppWebView.callFunction(
                        "SmallApp",
                        "handleMessage",
                        null,
                        dataJson
                    )
                }
        }
    }

    /**
     * Sends a finished bridge call back into the page through SmallApp.invokeCallback, with the
     * result and optional error text.
     */
    override fun onCallEnd(jsonResult: Any, errorInfo: String?) {
        this@SmallAppWebView.callFunction("SmallApp", "invokeCallback", null, jsonResult, errorInfo)
    }

    override fun onCallStart(name: String?, funcName: String) {
        //no op
    }

    /**
     * Null until loadBiz has set packageInfo, which avoids the uninitialized-lateinit exception.
     */
    val clientId: String?
        get() = if (::packageInfo.isInitialized) packageInfo.appInfo.clientID else null

    override fun onLifecycleEvent(lifecycleEventOptions: LifecycleEventOptions) {

    }

    fun onPageReady() {
    }

    override fun onPageNotFound(options: PageNotFoundOptions) {
    }

    /** The page view has no app-level hide of its own: the service's core handles it. */
    override fun reset() {
    }

    /**
     * Throws on an empty path; loading failures are pushed to pageErrorSubject instead of being
     * thrown. State 1 is set only if loadUrl returns normally.
     */
    @MainThread
    fun loadBase(path: String) {
        if (TextUtils.isEmpty(path)) {
            throw IllegalArgumentException("load base but path is empty")
        }
        try {
            BLog.d("time_trace", "sa webview onPageStarted ${System.currentTimeMillis()}")
            loadUrl("file://$path")
            // This split is recorded under the plain hashCode key, not the hashCode + traceOffset
            // key used by loadBiz and loadPage.
            TimeLogRegistry.getLog(hashCode())
                .addSplit("loadUrl")
            currentState = 1
        } catch (e: Exception) {
            pageErrorSubject.onNext(e)
        }
    }

    /**
     * Stores package info, resolves the page config, then drives loading from the state stream.
     * State 0 calls loadBase, 1 waits, and 2 calls loadPage. The filter admits only states up to
     * 2, and takeUntil ends the subscription after 2, so loadPage runs at most once per call.
     * Example: starting at 0, loadBase moves the state to 1; when it later becomes 2, loadPage
     * runs and the subscription completes.
     */
    @MainThread
    fun loadBiz(
        jsCore: JsCore,
        packageInfo: AppPackageInfo,
        path: String,
        targetParam: JumpParam,
        renderString: String?,
        loadSideEffect: LoadSideEffect?
    ) {
        SmallAppReporter.recordNode(packageInfo.appInfo.clientID, webviewType + "LoadBiz")
        val tl = TimeLog(
            "time_trace",
            "sa webview load biz"
        )
        this@SmallAppWebView.packageInfo = packageInfo
        naPipeline.packageInfo = packageInfo
        pagePath = targetParam.getLaunchUrl(packageInfo.configs)
        // Picks the first page whose path pattern matches the launch URL; if none match it stays
        // null and getPageConfig returns a default config.
        pageConfig = packageInfo.configs.pages.firstOrNull { this@SmallAppWebView.pagePath.pathMatches(it.path) }
        pageRenderer = RenderSession(pageConfig, this)
        pageRenderer?.registerEvent()
        // Tagged with hashCode + traceOffset, the same key loadPage passes to TimeLogRegistry.
        tl.addSplitWithHash(this@SmallAppWebView.hashCode() + traceOffset, "someConfig")
        // Counts as a success only when the base page had already finished (state 2) when loadBiz
        // was called.
        SmallAppReporter.reportSuccessRate(
            "webviewIdleLoad", currentState == 2, targetParam.id,
            "coldLaunch", if (targetParam.prepared) "1" else "0", "type", webviewType
        )

        stateObservable.filter(BaseLoadStateFilter)
            .takeUntil(BaseLoadFinishedFilter)
            .subscribeLogged("webview_subscribe_self_state") {
                when (it) {
                    0 -> {
                        loadBase(path)
                    }
                    1 -> {
                        //waiting base finished
                    }
                    2 -> {
                        tl.addSplit("waitBaseFinished")
                        loadPage(jsCore, targetParam, packageInfo, renderString, loadSideEffect)
                    }
                }
            }
    }

    /**
     * Builds a JS object-literal message for the page; only onLoad carries the page path, and
     * onHide is dropped while the page is hidden. Example: "onShow" posts {type:"lifecycle",
     * event:"onShow"}.
     */
    private fun postLifecycleEvent(type: String) {
        val event = when (type) {
            "onLoad" -> {
                BLog.d("fastHybrid", "page lifecycle : $pagePath : $type")
                "{type:\"lifecycle\", event:\"$type\", path:\"$pagePath\"}"
            }
            else -> {
                if (this@SmallAppWebView.pageHidden && type == "onHide")
                    return
                BLog.d("fastHybrid", "page lifecycle : $pagePath : $type")
                "{type:\"lifecycle\", event:\"$type\"}"
            }
        }
        naPipeline.postMessage(event)
    }

    /**
     * Hooks up lifecycle forwarding, resolves the render path, then picks the script source. The
     * source is script text passed in, the render path itself for valid app ids, or the file's
     * text read on the IO thread. RenderScriptSubscriber consumes the result, and any failure
     * becomes a FILE_READ_ERROR page error plus reports.
     */
    private fun loadPage(
        jsCore: JsCore,
        param: JumpParam,
        info: AppPackageInfo,
        scripts: String?,
        loadSideEffect: LoadSideEffect?
    ) {
        // Subscribed before onLoad is emitted, so onLoad and every later event are posted to the
        // page.
        pageLifecycleSubject.asObservable().subscribeLogged("webview_subscribe_notify_lifecycle") {
            postLifecycleEvent(it)
        }
        loadSideEffect?.onScriptsStart()
        // Null or empty when the page path matches no render config, which leads to the
        // page-not-found branch.
        val path = info.configs.getRenderPath(pagePath)
        val timeLog = TimeLogRegistry.getLog(hashCode() + traceOffset)
        timeLog.addSplit("beforeLoad")
        if (TextUtils.isEmpty(path)) {
            SmallAppReporter.reportEvent(
                "startNewPage", "webViewLoadScript", param.id,
                "pageUrl can not match any page config", false, false,
                false, "ua", userAgent,
                "pageUrl", pagePath,
                "modVer", info.packageEntry.version,
                "type", webviewType
            )
            // jsCore receives the path, its query (empty if none) and whether the launch was
            // prepared, before the error is published.
            jsCore.onPageNotFound(PageNotFoundOptions(pagePath, pagePath.getQuery() ?: "", param.prepared))
            pageErrorSubject.onNext(IllegalArgumentException("pageUrl can not match any page config, pageUrl: $pagePath"))
        } else {
            // onLoad is emitted once a render path is known, before the script itself is loaded.
            pageLifecycleSubject.onNext("onLoad")
            timeLog.addSplit("readerPathVerify")
            val source: Observable<Triple<JumpParam, String, AppPackageInfo>>
            if (scripts != null && scripts.isNotEmpty()) {
                // Non-empty script text passed in is used directly, with no file read.
                source = Observable.just(Triple(param, scripts, info))
            } else if (param.isValidAppId) {
                // For a valid app id the render path is passed on unread, and
                // RenderScriptSubscriber decides how to load it. A null path throws inside the
                // callable and reaches the error handler below.
                source = Observable.fromCallable(RenderScriptCallable(path, param, info))
            } else {
                // Otherwise the file's text is read on the IO scheduler and delivered on the main
                // thread. The other two sources emit on the subscribing thread.
                source = Observable.fromCallable<Triple<JumpParam, String, AppPackageInfo>> {
                    val jsScripts: String = readTextFromPath(context, path)
                    val triple = Triple(param, jsScripts, info)
                    timeLog.addSplit("readRenderJs")
                    triple
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
            }

            // Kept in subscriptions so destroy also drops a pending read.
            source.subscribe(
                RenderScriptSubscriber(this, timeLog, param, info, loadSideEffect),
                Action1 { t ->
                    pageErrorSubject.onNext(
                        FileOperationException(
                            FileOperationException.FILE_READ_ERROR,
                            "render script file load fail, pageUrl: $pagePath , errorMessage: ${t.message}",
                            t
                        )
                    )
                    ErrorReporter2.report(t)
                    SmallAppReporter.reportEvent(
                        "startNewPage", "webViewLoadScript", param.id,
                        "pageUrl can not match any page config ${t.message}", false, false,
                        false, "ua", userAgent,
                        "pageUrl", pagePath,
                        "modVer", info.packageEntry.version,
                        "type", webviewType
                    )
                }
            ).addSubscription(subscriptions)
        }
    }

    /**
     * Marks rendering finished, which fires any pending render-loaded callback. It emits onShow
     * when the page has only loaded so far and the host context is already in state 2. packageInfo
     * must already be set by loadBiz.
     */
    override fun release() {
        SmallAppReporter.recordNode(packageInfo.appInfo.clientID, webviewType + "Rendered")
        renderLoaded = true
        // context state 2: shown
        if (pageLifecycleSubject.value == "onLoad" && hybridContext?.getLifecycleState() == 2) {
            pageLifecycleSubject.onNext("onShow")
        }
    }

    /**
     * Posts the pull-down-refresh page event to the page through the bridge.
     */
    fun pullDownRefresh() {
        naPipeline.postMessage("{type: 'page-event', event: 'onPullDownRefresh'}")
    }


    /**
     * Forwards the text message to the first-screen listener; it is dropped if none is set.
     */
    override fun respondText(msg: String) {
        BLog.d("SAWebView", "first screen displayed")
        firstScreenListener?.invoke(msg)
    }

    fun setFirstScreenDisplayListener(listener: (String) -> Unit) {
        firstScreenListener = listener
    }

    /**
     * Each overscroll pushes the current vertical offset into scrollSubject, which feeds scroll
     * listeners and reach-bottom checks.
     */
    override fun onOverScrolled(
        scrollX: Int,
        scrollY: Int,
        clampedX: Boolean,
        clampedY: Boolean
    ) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        scrollSubject.onNext(scrollY)
    }

    /**
     * Same as onOverScrolled, for the super_ variant of the callback.
     */
    override fun super_onOverScrolled(
        scrollX: Int,
        scrollY: Int,
        clampedX: Boolean,
        clampedY: Boolean
    ) {
        super.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        scrollSubject.onNext(scrollY)
    }

    /**
     * Last (t, oldt) pair handled. Both scroll-change handlers skip a change equal to it, so the
     * same change arriving through onScrollChanged and super_onScrollChanged is dispatched once.
     */
    private var lastScrollY = -1
    private var lastScrollOldY = -1

    /**
     * Offsets past the bottom are clamped to the scroll range before notifying. Example: content
     * 2000 and view 800 give a range of 1200; t=1250, oldt=1190 notifies (1200, 1190), while
     * t=1300, oldt=1250 notifies (1200, 1200). A user-driven scroll also hides the soft keyboard
     * of the host activity.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (lastScrollY == t && lastScrollOldY == oldt) {
            return
        }
        lastScrollY = t
        lastScrollOldY = oldt
        val scrollRange = webContentHeight - webViewHeight
        if (t > scrollRange) {
            //overscroll
            scrollSubject.onNext(scrollRange)
            var last = oldt
            if (oldt > scrollRange) {
                last = scrollRange
            }
            bottomScrollListeners.forEach {
                it.invoke(scrollRange, last, scrollDispatchEnabled)
            }

        } else {
            scrollSubject.onNext(t)
            bottomScrollListeners.forEach {
                it.invoke(t, oldt, scrollDispatchEnabled)
            }
        }
        if (scrollDispatchEnabled) {
            hybridContext?.run {
                val activity = getHostActivity()
                if (activity != null) {
                    KeyboardHeightHacker.getInstance(activity).hideKeyboard(activity)
                }
            }
        }

    }

    /**
     * Mirrors onScrollChanged for the super_ callback and shares its last-pair check and clamping.
     */
    override fun super_onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.super_onScrollChanged(l, t, oldl, oldt)
        if (lastScrollY == t && lastScrollOldY == oldt) {
            return
        }
        lastScrollY = t
        lastScrollOldY = oldt
        val scrollRange = webContentHeight - webViewHeight
        if (t > scrollRange) {
            //overscroll
            scrollSubject.onNext(scrollRange)
            var last = oldt
            if (oldt > scrollRange) {
                last = scrollRange
            }
            bottomScrollListeners.forEach {
                it.invoke(scrollRange, last, scrollDispatchEnabled)
            }

        } else {
            scrollSubject.onNext(t)
            bottomScrollListeners.forEach {
                it.invoke(t, oldt, scrollDispatchEnabled)
            }
        }
        if (scrollDispatchEnabled) {
            hybridContext?.run {
                val activity = getHostActivity()
                if (activity != null) {
                    KeyboardHeightHacker.getInstance(activity).hideKeyboard(activity)
                }
            }
        }

    }

    /**
     * Upward scrolling is reported when the view is below the top; downward scrolling whenever the
     * content is taller than the measured view height.
     */
    override fun canScrollVertically(direction: Int): Boolean {
        return if (direction < 0) {
            view.scrollY > 0
        } else {
            computeVerticalScrollRange() > view.measuredHeight
        }
    }

    val webViewScrollX: Int
        get() = view.scrollX

    val webViewScrollY: Int
        get() = view.scrollY

    val webViewWidth: Int
        get() = view.width

    val webViewHeight: Int
        get() = view.height

    /**
     * Limits downward scrolls so the view's bottom edge stops at the content end. Example: content
     * 2000, scrollY 1100 and height 800 give a bottom of 1900, so scrollBy(0, 300) scrolls by 100.
     */
    override fun scrollBy(x: Int, y: Int) {
        val contentHeight = webContentHeight
        val bottomY = view.scrollY + view.measuredHeight
        if ((bottomY + y) > contentHeight) {
            view.scrollBy(x, contentHeight - bottomY)
        } else {
            view.scrollBy(x, y)
        }
    }

    /**
     * Scrolls without the bottom limit and marks later scroll changes as user-driven until
     * clearScrollDispatch or a touch up or cancel.
     */
    fun scrollAndMarkDirty(x: Int, y: Int) {
        view.scrollBy(x, y)
        scrollDispatchEnabled = true
    }

    fun clearScrollDispatch() {
        scrollDispatchEnabled = false
    }


    /**
     * onUnload is emitted only if a lifecycle event exists and rendering finished; renderer events
     * are unregistered before the view is detached.
     */
    override fun onDetachedFromWindow() {
        if (pageLifecycleSubject.hasValue() && renderLoaded) {
            pageLifecycleSubject.onNext("onUnload")
        }
        pageRenderer?.unregisterEvent()
        super.onDetachedFromWindow()
    }

    /**
     * The hashCode string identifies this page for bridge callbacks; renderId returns the same
     * value.
     */
    override val callbackId: String
        get() = this@SmallAppWebView.hashCode().toString()

    override fun getPagePath(): String? = pagePath

    /** The page's render id: the id its bridge calls are answered under. */
    val renderId: String
        get() = callbackId

    /**
     * Context state 4 sets pageHidden,
     * which nothing shown here resets. States 2 and 3 map to "onShow" and "onHide" only after
     * rendering has finished.
     */
    fun attachHybridContext(context: HybridContext) {
        this@SmallAppWebView.hybridContext = context
        chromeClient.hybridContext = context
        context.getLifecycleObservable().subscribeLogged("webview_subscribe_context_lifecycle") {
            if (it == 4) {
                pageHidden = true
            }
            if (renderLoaded) {
                when (it) {
                    2 -> {
                        pageLifecycleSubject.onNext("onShow")
                    }
                    3 -> {
                        pageLifecycleSubject.onNext("onHide")
                    }
                }
            }
        }.addSubscription(subscriptions)
    }

    /**
     * distinctUntilChanged drops repeats such as two onShow events in a row, and onHide is
     * filtered out while pageHidden is set at the moment of emission.
     */
    fun getPageLifecycleObservable(): Observable<String> {
        return pageLifecycleSubject.distinctUntilChanged()
            .filter { it != "onHide" || !pageHidden }
    }

    /**
     * Runs the callback at once if rendering already finished. Otherwise it replaces any earlier
     * pending callback, which then never runs.
     */
    fun setOnRenderLoadedListener(callback: () -> Unit) {
        if (renderLoaded) {
            callback()
        } else {
            renderLoadedCallback = callback
        }
    }

    fun getErrorObservable(): Observable<Throwable> {
        return pageErrorSubject.asObservable()
    }

    /**
     * Falls back to a default config when no page matched or loadBiz has not run yet.
     */
    fun getPageConfig(): SAPageConfig {
        return pageConfig ?: SAPageConfig()
    }

    /**
     * Listeners are deduplicated by equality and called on the main thread with throttled offsets;
     * the first add starts the shared dispatch subscription.
     */
    fun addScrollListener(listener: (Int, SmallAppWebView) -> Unit) {
        subscribeScrollEvents()
        synchronized(scrollListeners) {
            if (!scrollListeners.contains(listener)) {
                scrollListeners.add(listener)
            }
        }
    }

    @MainThread
    fun addBottomScrollListener(listener: (Int, Int, Boolean) -> Unit) {
        // Also starts the shared dispatch, though bottom listeners themselves are called directly
        // from the scroll-change handlers.
        subscribeScrollEvents()
        if (!bottomScrollListeners.contains(listener)) {
            bottomScrollListeners.add(listener)
        }
    }

    /**
     * A single animator is reused across scrollToY calls; its update listener scrolls the view to
     * each animated offset.
     */
    private val scrollAnimator = ValueAnimator().apply {
        setInterpolator(AccelerateDecelerateInterpolator())
    }
    private val scrollUpdateListener = ValueAnimator.AnimatorUpdateListener {
        view.scrollTo(0, it.animatedValue as Int)
    }

    /**
     * @param aniDuration  animation duration in milliseconds, nothing is scrolled when negative
     */
    fun scrollToY(y: Int, aniDuration: Long) {
        var realY = y
        if (realY < 0) {
            realY = 0
        }
        if (aniDuration >= 0) {
            runOnMainThread {
                val animator = scrollAnimator
                animator.cancel()
                val currentY = webViewScrollY
                // The target is capped at the scroll range. Example: content 2000, view 800 and y
                // 1500 animate from the current offset to 1200.
                animator.setIntValues(currentY, Math.min(webContentHeight - view.height, realY))
                animator.duration = aniDuration
                // Removing before adding keeps exactly one copy of the update listener attached
                // across repeated calls.
                animator.removeUpdateListener(scrollUpdateListener)
                animator.addUpdateListener(scrollUpdateListener)
                animator.start()
            }
        }
    }


    /**
     * The vertical scroll range, used as the content height in all scroll arithmetic here.
     */
    val webContentHeight: Int
        get() = computeVerticalScrollRange()

    /**
     * Converts the offset from dp to px, then maps each scroll offset to a triple whose third
     * value is true when the view bottom is within that offset of the content end.
     * distinctUntilChanged passes only changed triples, so onReached fires each time a new triple
     * with true arrives. Example: content 2000, view 800 and offset 50 at y 1160 give a distance
     * of 40, so true.
     */
    fun addReachBottomListener(
        offsetDp: Int,
        onReached: (SmallAppWebView) -> Unit
    ) {
        val offset = offsetDp.dpToPx(context)
        scrollSubject.asObservable()
            .onBackpressureLatest()
            .map {
                val contentHeight = webContentHeight
                val bottom = it + view.height
                val distanceToBottom = (contentHeight - bottom)
                Triple(contentHeight - (offset + view.height), contentHeight - view.height, distanceToBottom < offset)
            }
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeLogged("webview_add_reach_bottom") {
                if (it.third) {
                    onReached(this@SmallAppWebView)
                }
            }
            .addSubscription(subscriptions)
    }

    fun addTouchListener(listener: View.OnTouchListener) {
        synchronized(touchListeners) {
            if (!touchListeners.contains(listener)) {
                touchListeners.add(listener)
            }
        }
    }

    /**
     * Creates the shared dispatch subscription at most once. Offsets are cut to the last one per
     * 16 ms, repeats are dropped, and listeners are called on the main thread under the listener
     * lock.
     */
    private fun subscribeScrollEvents() {
        if (!scrollListenerAttached) {
            scrollSubject.asObservable()
                .throttleLast(16, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeLogged("webview_dispatch_scroll") { y ->
                    //call listener
                    synchronized(scrollListeners) {
                        scrollListeners.forEach {
                            it.invoke(y, this@SmallAppWebView)
                        }
                    }
                }
                .addSubscription(subscriptions)
            scrollListenerAttached = true
        }
    }

    /**
     * Callbacks queued by runWithContext until the first pre-draw, guarded by their own lock.
     */
    private val attachListeners = ArrayList<(HybridContext?) -> Unit>()

    /**
     * Runs on the main thread when the ViewCompat.isLaidOut check passes. Otherwise it is queued until the first
     * pre-draw, when hybridContext must be set.
     */
    override fun runWithContext(event: (HybridContext?) -> Unit) {
        if (ViewCompat.isLaidOut(this)) {
            runOnMainThread {
                // Both paths dereference hybridContext with !!, so attachHybridContext must have
                // run first.
                event(hybridContext!!)
            }
        } else {
            synchronized(attachListeners) {
                attachListeners.add(event)
            }
        }
    }

    /**
     * Completes the state holder; destroy calls this first.
     */
    override fun resetState() {
        stateMachine.complete()
    }

    /**
     * Tears down in order: state stream, subscriptions, subjects, animator, listener lists, bridge
     * and chrome client, and the WebView itself last. Once completed, the subjects deliver no
     * further events.
     */
    override fun destroy() {
        resetState()
        subscriptions.clear()
        pageLifecycleSubject.onCompleted()
        pageErrorSubject.onCompleted()
        scrollSubject.onCompleted()
        scrollAnimator.cancel()
        synchronized(scrollListeners) {
            scrollListeners.clear()
        }
        synchronized(bottomScrollListeners) {
            bottomScrollListeners.clear()
        }
        synchronized(attachListeners) {
            attachListeners.clear()
        }
        naPipeline.release3()
        reachBottomListeners.clear()
        chromeClient.destroy()
        super.destroy()
    }

    /**
     * "X5" when the X5 extension is present, otherwise "WV"; used in reports and recorded node
     * names.
     */
    internal val webviewType: String
        get() = if (getX5WebViewExtension() != null) "X5" else "WV"

    /**
     * Passes the render path through unchanged as the triple's script element and throws when it
     * is null; RenderScriptSubscriber then decides how to load it.
     */
    private class RenderScriptCallable(private val renderPath: String?,
                               private val param: JumpParam,
                               private val info: AppPackageInfo): Callable<Triple<JumpParam, String, AppPackageInfo>> {
        override fun call(): Triple<JumpParam, String, AppPackageInfo> {
            if (renderPath == null) {
                throw IllegalArgumentException("invalid render path or script")
            }
            return Triple(param, renderPath, info)
        }
    }
}
