/*
 * Shows a web page inside a live-room panel whose size, gravity, dim mask, corners and close
 * behaviour come from a per-scene dialog configuration. The factory puts the URL and scene into
 * the arguments; onAttach turns them into the URI to load, and onViewCreated binds views, builds
 * the WebView, builds the JS bridge and then registers handlers on it before loading that URI.
 * JavaScript reaches native code through the bridge handlers and a named interface, and native
 * code answers through the webCallback container, which forwards events to the bridge. Closing is
 * always delegated to the DismissListener, and onDestroyView undoes the observers, the timer and
 * the socket listening.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.panel

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import app.player.BridgeCallHandler
import app.player.PackageUtils
import app.player.CashierJsBridge
import app.player.DeviceIds
import app.player.HashUtils2
import app.player.FreeDataController
import app.player.JsBridge
import app.player.LiveHybridUriDispatcher
import app.player.LiveLog
import app.player.OfflineLoadUrlHandler
import app.player.PvInfo
import app.player.R
import app.player.ShareWindowHandler
import app.player.LiveUriUtils
import app.player.WebClientBuilder
import app.player.WebViewBuilder
import app.player.isUnicomWebEnabled
import com.alibaba.fastjson.JSONObject
import com.bilibili.app.comm.hybrid.BHWebView2
import com.bilibili.app.comm.hybrid.ModResourceInterceptor2
import com.bilibili.norraria.videoliveplayer.ui.live.base.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomFragment
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.biliweb.BiliWebViewConfigHolder
import com.bilibili.lib.biliweb.LoginRouteCallback
import com.bilibili.lib.biliweb.MainsiteContainerCallback
import com.bilibili.lib.biliweb.ShareCallbackBehavior
import com.bilibili.lib.biliweb.WebContainer
import com.bilibili.lib.biliweb.WebContainerHelper
import com.norraria.norraria.liveweb.behavior.EssentialInfoProvider
import com.norraria.norraria.liveweb.behavior.LiveBridgeBehaviorNetwork
import com.norraria.norraria.liveweb.behavior.LiveBridgeFragmentNavigator
import com.norraria.norraria.liveweb.behavior.LiveBridgeLocalCache
import com.norraria.norraria.liveweb.behavior.LiveBridgePayHandler
import com.norraria.norraria.liveweb.behavior.LiveWebBehavior
import com.norraria.norraria.liveweb.callhandler.LiveBridgeCallHandlerInfo
import com.norraria.norraria.liveweb.callhandler.LiveBridgeCallHandlerPay
import com.norraria.norraria.liveweb.callhandler.LocalCacheCallHandler
import com.norraria.norraria.liveweb.callhandler.NavigationCallHandler
import com.norraria.norraria.liveweb.callhandler.NetworkCallHandler
import com.norraria.norraria.liveweb.callhandler.UiCallHandler
import com.norraria.norraria.liveweb.ui.delegate.LiveWebLoginDelegate
import com.norraria.norraria.liveweb.ui.fragment.LiveHybridRoundCornerFrame
import com.norraria.norraria.liveweb.ui.fragment.dialog.HalfUiUrlBuilder
import com.norraria.norraria.liveweb.ui.fragment.dialog.LiveWebDialogConfig
import java.util.concurrent.TimeUnit
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1

/**
 * Fragment hosting the panel; it must be attached to an AppCompatActivity, otherwise setup throws
 * a ClassCastException.
 */
class LiveRoomWebFragment : LiveRoomFragment(), LogTagProvider {

    companion object {
        /**
         * Builds the fragment with the URL (plus any query params from e) and the scene id in the
         * arguments; e and the listener live only in instance fields, so a fragment recreated by
         * the system without this factory has neither.
         */
        fun newInstance(originUrl: String, e: LiveHybridUriDispatcher.DispatchParams?, listener: DismissListener): LiveRoomWebFragment {
            val fragment = LiveRoomWebFragment()
            val bundle = Bundle()
            val url = run {
                val query = e?.queryParams
                if (query != null) {
                    LiveUriUtils.appendParams(Uri.parse(originUrl), query).toString()
                } else {
                    originUrl
                }
            }
            bundle.putString("url", url)
            // scene_type is written only when bizId is present; otherwise reading it later yields
            // 0 and the default scene is kept.
            e?.bizId?.let {
                bundle.putInt("scene_type", it)
            }
            fragment.arguments = bundle
            fragment.hybridParams = e
            fragment.dismissListener = listener
            return fragment
        }
    }

    /**
     * Set once setupJsBridge runs; every later use goes through ?. so calls made before that are
     * silently skipped.
     */
    private var jsBridgeProxy: JsBridge? = null
    /**
     * Stays null when the URL argument is empty, which turns off all per-scene styling, resizing
     * and height saving.
     */
    private var dialogConfig: HalfUiUrlBuilder? = null
    private var hybridParams: LiveHybridUriDispatcher.DispatchParams? = null

    /**
     * Creation time in milliseconds, handed to the info bridge handler as the fragment's start
     * time.
     */
    private val createTime = System.currentTimeMillis()
    /**
     * Scene id used to look up the dialog config; stays 1 unless the arguments carry a positive
     * value.
     */
    private var sceneType: Int = 1
    /**
     * Assigned in onAttach and replaced by webCallback.openUri, so retry and the hybrid_callback
     * lookup use the latest loaded URI.
     */
    private lateinit var mOriginUri: Uri
    private lateinit var mWebViewConfigHolder: BiliWebViewConfigHolder

    private lateinit var mBrowser: BHWebView2
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mErrorPageHolder: View
    private lateinit var mCloseIcon: View
    private lateinit var mFullScreenMaskView: View
    private lateinit var mWebWrapperView: LiveHybridRoundCornerFrame
    private var dismissListener: DismissListener? = null

    interface DismissListener {
        fun onDismiss(fragment: LiveRoomWebFragment)
    }

    override val logTag: String get() {
        return "LiveRoomWebFragment"
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Must run before readOriginUri, because the URL builder is created with sceneType.
        computeVisibility()
        context?.let { readOriginUri(it) }
        LiveLog.logDebug(logTag) { "onAttach, originUri:$mOriginUri" }
    }

    private fun computeVisibility() {
        // getInt returns 0 for a missing key, so only a positive stored value replaces the default
        // of 1.
        val safeType = arguments?.getInt("scene_type")
        if (safeType != null && safeType > 0) {
            sceneType = safeType
        }
    }

    private fun readOriginUri(context: Context) {
        // An empty URL is parsed as is; any other URL goes through HalfUiUrlBuilder, which also
        // becomes the source of the scene's dialog config.
        val urlVal = arguments?.getString("url") ?: ""
        if (urlVal.isEmpty()) {
            mOriginUri = Uri.parse(urlVal)
        } else {
            val builder = HalfUiUrlBuilder(urlVal, sceneType)
            dialogConfig = builder
            mOriginUri = builder.buildUri(context)
        }
    }

    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)
        LiveLog.logDebug(logTag) { "onCreate(), bundle is null:" + (savedInstanceBundle == null) }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceBundle: Bundle?): View? {
        return inflater.inflate(R.layout.live_hybrid_dialog_fragment_web, parent, false)
    }

    /**
     * Order matters: views are bound before the WebView is configured, the bridge is built before
     * handlers are registered on it, and the page loads only after all handlers are in place.
     */
    override fun onViewCreated(view: View, savedInstanceBundle: Bundle?) {
        super.onViewCreated(view, savedInstanceBundle)
        registerEnvObserver()
        bindViews()
        setupWebView()
        setupBridges()
        setupNativeInterface()
        mBrowser.loadUrl(mOriginUri.toString())
        // Reports success as soon as loading starts, without waiting for the page to finish.
        hybridParams?.callback?.onSuccess(mOriginUri)
        LiveLog.logDebug(logTag) { "onViewCreated()" }
    }

    private fun registerEnvObserver() {
        // Observer is removed again in onDestroyView through unregisterEnvObserver.
        hybridParams?.socketObservers?.addObserver(envChangeObserver)
    }

    private fun bindViews() {
        // view is already set here because onCreateView has returned, so the lateinit fields are
        // assigned before any other setup reads them.
        view?.apply {
            mBrowser = findViewById(R.id.browser)
            mProgressBar = findViewById(R.id.progressBar)
            mErrorPageHolder = findViewById(R.id.error_placeholder)
            mCloseIcon = findViewById(R.id.ic_window_close)
            mFullScreenMaskView = findViewById(R.id.view_fragment)
            mWebWrapperView = findViewById(R.id.frameLayout)

            mProgressBar.visibility = View.VISIBLE
            mErrorPageHolder.visibility = View.GONE
            mFullScreenMaskView.setOnClickListener {
                dismissWebFragment()
            }
            // Retry hides the error page and reloads the current mOriginUri, which may be a URI
            // set by openUri rather than the first one.
            findViewById<View>(R.id.retry_btn).setOnClickListener {
                mErrorPageHolder.visibility = View.GONE
                mBrowser.loadUrl(mOriginUri.toString())
            }
            // Close icon and mask tap both go through dismissWebFragment, which leaves the actual
            // removal to the listener.
            mCloseIcon.setOnClickListener {
                dismissWebFragment()
            }
        }
    }

    private fun setupWebView() {
        val activity = requireAppCompatActivity()
        // Config holder is created first because both web clients below and the login callbacks
        // share it.
        mWebViewConfigHolder = BiliWebViewConfigHolder(mBrowser, null).apply {
            val mVersionCode = PackageUtils.getVersionCode(activity)
            configure(mOriginUri, mVersionCode, false)
            enableCookies()
            setDebuggable(false)
        }
        mBrowser.interceptor = ModResourceInterceptor2()
        val webClient = LiveWebViewClient(mWebViewConfigHolder)
        // With the free data channel enabled, the controller binds the client to the WebView;
        // otherwise the client is set directly.
        if (isUnicomWebEnabled(activity)) {
            FreeDataController.getInstance().bindWebView("web-base", true, mBrowser, webClient)
            LiveLog.logDebug(logTag) { "free data channel" }
        } else {
            mBrowser.webViewClient = webClient
            LiveLog.logDebug(logTag) { "normal data channel" }
        }
        mBrowser.webChromeClient = CustomWebViewChromeClient(mWebViewConfigHolder)

        mBrowser.isHorizontalScrollBarEnabled = false
        mBrowser.isVerticalScrollBarEnabled = false
        // Fixed text zoom and UTF-8 encoding; multiple-window support makes new-window requests
        // reach CustomWebViewChromeClient.onCreateWindow.
        mBrowser.settings?.apply {
            textZoom = 100
            defaultTextEncodingName = "utf-8"
            setSupportMultipleWindows(true)

            // Mixed content is allowed only on Lollipop and later and only when the origin URI
            // matches the host pattern.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (LiveUriUtils.matchesHostPattern(mOriginUri)) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                }
            }
        }
    }

    private fun requireAppCompatActivity(): AppCompatActivity {
        val appCompatActivity = (activity as? AppCompatActivity)
        // Throws with the activity's class name, or "null" when the fragment has no activity.
        return appCompatActivity ?: throw ClassCastException("${activity?.componentName?.className} cannot convert to AppCompatActivity")
    }

    /**
     * Common handlers are registered on the bridge built first, and business handlers from the
     * dispatch params are added after them.
     */
    private fun setupBridges() {
        setupJsBridge()
        setupLiveCommonBridges()
        setupBusinessBridges()
    }

    private fun setupJsBridge() {
        val activity = requireAppCompatActivity()
        val builder = JsBridge.Builder(mBrowser)
            .setGlobalHandler(WebViewBuilder.Factory(MainsiteContainerCallback(activity, object : MainsiteContainerCallback.ExtraInfoSupplier {
                override fun provide(): JSONObject {
                    return webCallback.getExtraInfoContainerInfo()
                }
            })))
            .setAbilityHandler(BridgeCallHandler.Factory(LoginRouteCallback(activity, object : LoginRouteCallback.OnResultListener {
                // Records whether history should be cleared on the config holder before the new
                // URI is loaded.
                override fun onResult(uri: Uri?, clear: Boolean) {
                    mWebViewConfigHolder.setClearHistoryPending(clear)
                    webCallback.openUri(uri, clear)
                }
            })))
            .setAuthHandler(WebClientBuilder.Factory(LiveWebLoginDelegate(activity, this, authBehaviorCallback)))
            .setShareHandler(ShareWindowHandler.ShareWindowHandlerFactory(ShareCallbackBehavior(activity, jsBridgeListener)))
            .setOfflineHandler(OfflineLoadUrlHandler.OfflineHandlerFactory())

        jsBridgeProxy = builder.build()
    }

    private fun setupLiveCommonBridges() {
        // Maps module names to handler factories; with no activity the map stays empty and nothing
        // is registered.
        val handlers = HashMap<String, JsBridgeModuleFactory>()
        val la = activity
        if (la != null) {
            val liveWebBehavior = LiveWebBehavior(la, heightChangeListener).apply {
                setListener(uiActionListener)
            }
            val uiFactory = UiCallHandler.UiCallHandlerFactory(liveWebBehavior)
            handlers["live_ui_half"] = uiFactory

            val cacheHandler = LiveBridgeLocalCache(la)
            val cacheFactory = LocalCacheCallHandler.LocalCacheHandlerFactory(cacheHandler)
            handlers["live_cache_half"] = cacheFactory

            val networkHandler = LiveBridgeBehaviorNetwork(la)
            val networkFactory = NetworkCallHandler.NetworkHandlerFactory(networkHandler)
            handlers["live_network_half"] = networkFactory

            // The lambda supplies createTime to the info handler each time it is asked.
            val infoHandler = EssentialInfoProvider(la) {
                return@EssentialInfoProvider createTime
            }
            val infoFactory = LiveBridgeCallHandlerInfo.LiveInfoHandlerFactory(infoHandler)
            handlers["live_info_half"] = infoFactory

            val payHandler = LiveBridgePayHandler(la, this)
            val payFactory = LiveBridgeCallHandlerPay.LiveBridgePayHandlerFactory(payHandler)
            handlers["live_pay_half"] = payFactory

            // Navigation callbacks from the page land in webLocationListener.
            val locationHandler = LiveBridgeFragmentNavigator(this, webLocationListener)
            val fragmentFactory = NavigationCallHandler.NavigationHandlerFactory(locationHandler)
            handlers["live_location_half"] = fragmentFactory
        }

        // Each entry goes through the legacy registration; if jsBridgeProxy is null the loop only
        // logs.
        for (entry in handlers) {
            jsBridgeProxy?.registerLegacyHandler(entry.key, entry.value)
            LiveLog.logDebug(logTag) { "setupLiveCommonBridges(), register ${entry.key}" }
        }
    }

    private fun setupBusinessBridges() {
        val jsHandlers = hybridParams?.jsHandlers
        // Handlers come from the caller's dispatch params and use the non-legacy registration;
        // with no params nothing is added.
        jsHandlers?.apply {
            for (entry in this) {
                jsBridgeProxy?.registerHandler(entry.key, entry.value)
                LiveLog.logDebug(logTag) { "setupBusinessBridges(), register ${entry.key}" }
            }
        }
    }

    //region setup uiBehavior

    private val heightChangeListener = object : LiveWebBehavior.HeightListener {
        // Only bottom-anchored configs react: the height string is stored through the config and
        // the wrapper is resized from it; other scenes ignore the change.
        override fun onHeightChanged(height: String) {
            val la = context
            if (la != null) {
                val config = dialogConfig?.getConfig(sceneType)
                if (config != null && config.isBottom()) {
                    config.saveHeight(la, height)
                    applyDialogSize(la, config)
                }
            }
        }
    }

    private val uiActionListener = object : LiveWebBehavior.LoadingListener {
        // Cancels the pending 3-second timer so the page's own state decides closing; for scenes
        // not closable by an outside tap it also hides the close icon and removes the mask
        // listener.
        override fun onDismiss() {
            timerSubscription?.unsubscribe()
            val config = dialogConfig?.getConfig(sceneType)
            if (config != null && !config.isCloseableWhenTouchOutside()) {
                mCloseIcon.visibility = View.GONE
                mFullScreenMaskView.setOnClickListener(null)
                LiveLog.logDebug(logTag) { "mUiActionListener.onH5PageLoadSuccess()" }
            }
        }

        override fun onLoadingChanged(show: Boolean) {
            // Close icon is visible exactly while the page reports loading.
            mCloseIcon.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * Resizes only when the wrapper's layout params are MarginLayoutParams; otherwise nothing
     * changes.
     */
    private fun applyDialogSize(context: Context, dialogConfig: LiveWebDialogConfig) {
        (mWebWrapperView.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            width = dialogConfig.getWidth(context)
            height = dialogConfig.getHeight(context)
            mWebWrapperView.requestLayout()
        }
    }
    //endregion setup uiBehavior

    private fun setupNativeInterface() {
        // Removing first ensures only one object is bound to the biliapp name before the cashier
        // bridge is added.
        mBrowser.removeJavascriptInterface("biliapp")
        val activity = requireAppCompatActivity()
        mBrowser.addJavascriptInterface(CashierJsBridge(activity, mBrowser), "biliapp")
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the config's style is reapplied after the fragment returns to
        // the foreground.
        applyWebFragmentStyle()
    }

    //region setup uiBehavior

    private fun applyWebFragmentStyle() {
        // Needs a context, a dialog config and a config for the current scene; if any is missing
        // the default layout is kept.
        context?.let { activityContext ->
            dialogConfig?.let {
                val config = it.getConfig(sceneType)
                if (config != null) {
                    val webLayoutPar = mWebWrapperView.layoutParams
                    if (webLayoutPar != null) {
                        webLayoutPar.width = config.getWidth(activityContext)
                        webLayoutPar.height = config.getHeight(activityContext)
                        // Gravity is set only when the wrapper sits in a FrameLayout.
                        if (webLayoutPar is FrameLayout.LayoutParams) {
                            (webLayoutPar as FrameLayout.LayoutParams).gravity = config.getGravity()
                        }
                    }
                    // Dim ratio becomes the mask's black with that alpha, see mergeAlphaWithColor.
                    mFullScreenMaskView.setBackgroundColor(mergeAlphaWithColor(config.getDimRatio()))
                    applyBackground(config)

                    if (config.hasCustomCorners()) {
                        val radii = config.getCornerRadii()
                        mWebWrapperView.cornerRadii = radii
                    }

                    mCloseIcon.visibility = if (config.isShowCloseIcon()) View.VISIBLE else View.GONE
                    // For scenes not closable by an outside tap, the mask stops dismissing and a
                    // 3-second timer restores tap-to-dismiss and the close icon.
                    if (!config.isCloseableWhenTouchOutside()) {
                        mFullScreenMaskView.setOnClickListener(null)
                        scheduleRecoverDismissBehavior()
                    }
                    LiveLog.logDebug(logTag) { "setupWebFragmentStyle()" }
                }
            }
        }
    }

    /**
     * Returns black with the given alpha; for 0.5 the alpha is "7f", giving "#7f000000". A ratio
     * above 1 or below 0 gives a hex string longer than two digits, parseColor throws, and the
     * fully transparent 0 is returned.
     */
    private fun mergeAlphaWithColor(alphaRatio: Float): Int {
        var color = 0
        val alpha = alphaToHex(alphaRatio)
        try {
            val colorStr = "#${alpha}000000"
            color = Color.parseColor(colorStr)
        } catch (e: Exception) {
            LiveLog.logError(logTag, e, { "mergeAlphaWithColor error" })
        }
        return color
    }

    private fun alphaToHex(factor: Float): String {
        // Truncates factor*255 to an int; single-digit hex is padded, so 0.02 gives 5 and then
        // "05".
        val alpha: String = Integer.toHexString((factor * 255).toInt())
        return when (alpha.length) {
            1 -> "0$alpha"
            else -> alpha
        }
    }

    private fun applyBackground(config: LiveWebDialogConfig) {
        // Clears the WebView's colour, then sets the config's background drawable through the API
        // available on the running version.
        mBrowser.setBackgroundColor(Color.TRANSPARENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mBrowser.background = config.createBackgroundDrawable()
        } else {
            mBrowser.setBackgroundDrawable(config.createBackgroundDrawable())
        }
    }

    private fun scheduleRecoverDismissBehavior() {
        // Cancels any earlier timer so at most one recovery is pending.
        timerSubscription?.unsubscribe()
        timerSubscription = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Action1<Long> {
                    override fun call(timer: Long) {
                        LiveLog.logDebug(logTag) { "scheduleRecoverDismissBehavior complete" }
                        // Skips the view changes when the fragment has been removed during the 3
                        // seconds.
                        if (isAdded) {
                            mFullScreenMaskView.setOnClickListener(View.OnClickListener {
                                dismissWebFragment()
                            })
                            mCloseIcon.visibility = View.VISIBLE
                        }
                    }
                }, object : Action1<Throwable> {
                    override fun call(t: Throwable?) {
                        LiveLog.logError(logTag, t, { "scheduleRecoverDismissBehavior timeout" })
                    }

                })
    }
    //endregion setup uiBehavior

    fun onBackPressed() {
        try {
            if (mBrowser.canGoBack()) {
                mBrowser.goBack()
            } else {
                dismissWebFragment()
            }
            LiveLog.logDebug(logTag) { "onBackPressed()" }
        } catch (e: Exception) {
            LiveLog.logError(logTag, e, { "onBackPressed error" })
        }
    }

    override fun onDestroyView() {
        // callbackSent is set only by closePage; any other way of closing triggers the
        // hybrid_callback URL here.
        if (!callbackSent) {
            sendHybridCallback()
        }
        // Teardown order: observer, timer and socket listening are stopped before the config
        // holder is released and the view is destroyed.
        unregisterEnvObserver()
        timerSubscription?.unsubscribe()
        hybridParams?.stopListenNativeSocket(socketCallback)
        // The failure callback is invoked on every view destruction, regardless of earlier
        // success.
        hybridParams?.callback?.onFailure(mOriginUri)
        jsBridgeProxy?.start()
        mWebViewConfigHolder.release()
        super.onDestroyView()
        LiveLog.logDebug(logTag) { "onDestroyView()" }
    }

    private fun unregisterEnvObserver() {
        hybridParams?.socketObservers?.removeObserver(envChangeObserver)
    }

    private fun sendHybridCallback() {
        // Reads hybrid_callback from the current mOriginUri; without that parameter nothing
        // happens.
        mOriginUri.getQueryParameter("hybrid_callback")?.let {
            val activity = context
            if (activity != null && isAdded) {
                // Opens the callback URI with request code 0, passing the same dispatch params on.
                LiveHybridUriDispatcher(it, 0).open(activity, hybridParams)
            }
        }
    }

    /**
     * Set by closePage so onDestroyView does not open the hybrid_callback URL.
     */
    private var callbackSent: Boolean = false

    /**
     * Page client that drives the progress bar and error page and sends link taps to the
     * dispatcher.
     */
    private inner class LiveWebViewClient(config: BiliWebViewConfigHolder) : BiliWebViewConfigHolder.BasePageClient(config) {
        override fun onUrlLoaded(loadedUrl: Uri?) {}

        override fun onPageFinished(webView: WebView?, loadedUrl: String?) {
            super.onPageFinished(webView, loadedUrl)
            mProgressBar.visibility = View.GONE
        }

        override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(webView, url, favicon)
            mProgressBar.visibility = View.VISIBLE
        }

        /**
         * Shows the error page, hides the progress bar and, if still attached, loads an empty URL
         * in place of the failed page.
         */
        override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
            LiveLog.logError(logTag) { "onReceivedError, errorCode:$errorCode, url:$failingUrl, desc:$description" }
            mErrorPageHolder.visibility = View.VISIBLE
            mProgressBar.visibility = View.GONE
            if (isAdded) {
                mBrowser.loadUrl("")
            }
        }

        /**
         * Only navigations whose hit test is a tapped anchor go to the dispatcher; its tryOpen
         * result decides, and every other URL returns false.
         */
        override fun handleUrl(webView: WebView?, url: String?): Boolean {
            var handled = false
            val hitTest = webView?.hitTestResult
            val activity = context
            if (url != null && activity != null) {
                LiveLog.logDebug(logTag) {
                    "customOverrideUrlLoading(), url:$url, extra:${hitTest?.extra}"
                }
                if (hitTest != null && hitTest.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    val dispatcher = LiveHybridUriDispatcher(url)
                    handled = dispatcher.tryOpen(this@LiveRoomWebFragment, null)
                }
            }
            return handled
        }
    }

    /**
     * Chrome client that turns new-window requests from anchor taps into dispatcher calls.
     */
    private inner class CustomWebViewChromeClient(config: BiliWebViewConfigHolder) : BiliWebViewConfigHolder.BiliWebChromeClient(config) {

        /**
         * With a tapped anchor and a URL the dispatcher opens it and true is returned; otherwise
         * false and no window is created.
         */
        override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
            var handled = false
            LiveLog.logDebug(logTag) {
                "onCreateWindow(), isDialog:$isDialog, isUserGesture:$isUserGesture"
            }
            view?.hitTestResult?.let {
                val originUrl = it.extra
                if (originUrl != null && it.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    LiveLog.logDebug(logTag) { "onCreateWindow(); HitTestResult.Type==SRC_ANCHOR_TYPE, originUrl:$originUrl" }
                    val dispatcher = LiveHybridUriDispatcher(originUrl)
                    dispatcher.open(this@LiveRoomWebFragment, null)
                    handled = true
                }
            }
            return handled
        }

        /**
         * Only logs; no warning is shown.
         */
        override fun onShowWarningWhenProgressMax(uri: Uri?) {
            LiveLog.logDebug(logTag) { "onShowWarningWhenProgressMax, uri:$uri" }
        }

        /**
         * Only logs the intent's data; no file chooser is started here.
         */
        override fun onStartFileChooserForResult(callbackIntent: Intent?) {
            LiveLog.logDebug(logTag) { "onStartFileChooserForResult(), uri:" + callbackIntent?.data?.toString() }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LiveLog.logDebug(logTag) { "onActivityResult(); requestCode=$requestCode;resultCode=$resultCode;data=$data" }
        // Every result goes to the bridge first; request code 20 is also passed to BiliPay.
        jsBridgeProxy?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20) {
            BiliPay.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Recovery timer from scheduleRecoverDismissBehavior; cancelled by uiActionListener.onDismiss
     * and onDestroyView.
     */
    private var timerSubscription: Subscription? = null

    /**
     * Hides the progress bar and asks the listener to remove the fragment; without a listener only
     * the progress bar changes, and exceptions are logged.
     */
    private fun dismissWebFragment() {
        try {
            mProgressBar.visibility = View.GONE
            dismissListener?.onDismiss(this)
        } catch (e: Exception) {
            LiveLog.logError(logTag, e, { "dismissWebFragment() error" })
        }
    }

    //region envChangeObserver

    private val envChangeObserver = object : LiveHybridUriDispatcher.SocketObserver {
        // A forced change of the screen's orientation closes the fragment.
        override fun onScreenOrientationForceChanged() {
            dismissWebFragment()
            LiveLog.logDebug(logTag) { "mEnvChangeObserver.onScreenOrientationForceChanged()" }
        }

        // Forwards the page's requested socket commands to the dispatch params, with
        // socketCallback as the receiver.
        override fun onSocketCommands(callbackId: Int, cmd: List<String>) {
            hybridParams?.listenNativeSockets(callbackId, cmd, socketCallback)
        }
    }

    private val socketCallback = object : LiveHybridUriDispatcher.SocketHost {
        // Payload goes to JavaScript as an event of the callback id and payload, through
        // webCallback.invokeCallback.
        override fun onSocketReceived(callbackId: Int, command: String, playLoad: String) {
            webCallback.invokeCallback(callbackId, playLoad)
            LiveLog.logDebug(logTag) {
                "callbackId:$callbackId, socketCommand: $command, playLoad:$playLoad"
            }
        }
    }
    //endregion envChangeObserver


    //region jsBridge
    private val jsBridgeListener = object : ShareCallbackBehavior.ShareHost {
        override fun onReset() {
            // Calls webCallback.dismiss, whose body is empty, so a reset causes no visible change.
            webCallback.dismiss()
        }

        override fun onEvent(vararg params: Any?) {
            // each param is passed on as a separate event value
            webCallback.invokeCallback(*params)
        }
    }

    private val authBehaviorCallback = object : LiveWebLoginDelegate.UriCallback {
        // Same flow as the login route callback: flag stored on the config holder, then the URI
        // loaded through webCallback.
        override fun onUriRequested(uri: Uri, shouldClearHistory: Boolean) {
            mWebViewConfigHolder.setClearHistoryPending(shouldClearHistory)
            webCallback.openUri(uri, shouldClearHistory)

            LiveLog.logDebug(logTag) {
                "mAuthBehaviorCallback.loadNewUrl, uri:${uri}, clear:$shouldClearHistory"
            }
        }
    }
    //endregion jsBridge

    //region webCallback
    private val webCallback = object : WebContainer {
        // Returns build and deviceId, where deviceId is the MD5 result of the device id from index
        // 16 onward; with no activity the object is empty.
        override fun getExtraInfoContainerInfo(): JSONObject {
            LiveLog.logDebug(logTag) { "getExtraInfoContainerInfo()" }
            val result = JSONObject()
            activity?.let {
                result["build"] = PackageUtils.getVersionCode(it)
                val deviceId = DeviceIds.getDeviceId(it.application)
                val sigMd5 = HashUtils2.md5(deviceId)
                result["deviceId"] = sigMd5.substring(16)
            }
            return result
        }

        // Appends andr_ts with the current time in ms so each load has a distinct URL; the result
        // replaces mOriginUri and is loaded only while attached and non-null.
        override fun openUri(uri: Uri?, shouldClearHistory: Boolean) {
            LiveLog.logDebug(logTag) { "loadNewUrl(), uri:$uri, clearHistory:$shouldClearHistory" }
            if (isAdded && uri != null) {
                mOriginUri = uri.buildUpon().appendQueryParameter("andr_ts", System.currentTimeMillis().toString()).build()
                mBrowser.loadUrl(mOriginUri.toString())
            }
        }

        // Forwards values as one event through the bridge; if the bridge is not built yet the
        // event is dropped.
        override fun invokeCallback(vararg eventValueArray: Any?) {
            LiveLog.logDebug(logTag) { "callbackToJs(), mjsBridgeProxy is null:${jsBridgeProxy == null}" }
            jsBridgeProxy?.notifyEvent(*eventValueArray)
        }

        override fun dismiss() {}

        override fun handleMessage(info: PvInfo) {
            // Page-view info is handed to WebContainerHelper with this container as source.
            WebContainerHelper.dispatchEvent(this, info)
        }
    }
    //endregion webCallback

    //region setup uiBehavior
    private val webLocationListener = object : LiveBridgeFragmentNavigator.FragmentNavigatorCallback {
        // Marks the hybrid callback as handled before dismissing, so onDestroyView will not open
        // it.
        override fun closePage() {
            callbackSent = true
            dismissWebFragment()
            LiveLog.logDebug(logTag) { "mWebLocationListener.onCloseWindow()" }
        }

        // forceWeb selects dispatch, otherwise open; both carry the request code and the current
        // dispatch params.
        override fun openPage(url: String, forceWeb: Boolean, requestCode: Int) {
            if (forceWeb) {
                LiveHybridUriDispatcher(url, requestCode).dispatch(this@LiveRoomWebFragment, hybridParams)
            } else {
                LiveHybridUriDispatcher(url, requestCode).open(this@LiveRoomWebFragment, hybridParams)
            }
            LiveLog.logDebug(logTag) { "onForward, url$url, forceH5:$forceWeb,rq:$requestCode" }
        }

        // Opens the URL as a dialog only while attached with a context; this fragment itself stays
        // open.
        override fun openPageWithDismissAction(url: String) {
            context?.let {
                if (isAdded) {
                    LiveHybridUriDispatcher(url).openDialog(it, hybridParams)
                }
            }
            LiveLog.logDebug(logTag) { "onForwardHalf, url$url" }
        }

        // Same as a back press: web history back if possible, otherwise dismiss.
        override fun popPage() {
            onBackPressed()
            LiveLog.logDebug(logTag) { "mWebLocationListener.onWebBackPress()" }
        }
    }
    //endregion setup uiBehavior
}
