/*
 * Shows a web page inside a dialog, sizes and styles the dialog window from a scene-specific
 * configuration, and connects the page to native code through a JavaScript bridge. The companion
 * factories put the URL and scene type into the arguments. onAttach turns them into originUri and
 * a style provider, onViewCreated configures the web view, registers bridge handlers and loads the
 * page, and onStart styles the window. Anonymous listener objects route bridge events (resize,
 * close, navigation, share results, socket messages) back into the fragment. originUri is shared
 * state: openUri replaces it, the retry button reloads it, and onDismiss reads its hybrid_callback
 * parameter.
 */
package com.norraria.norraria.liveweb.ui.fragment

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.support.annotation.CallSuper
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebView.HitTestResult
import android.widget.FrameLayout
import android.widget.TextView

import app.player.BridgeCallHandler
import app.player.CashierJsBridge
import app.player.DensityUtils
import app.player.DeviceIdentifiers
import app.player.HashUtils
import app.player.FreeDataController
import app.player.WebViewBuilder
import app.player.JsBridge
import app.player.LiveBridgeLoader
import app.player.LiveHybridUriDispatcher
import app.player.LiveUriUtils
import app.player.OfflineLoadUrlHandler
import app.player.PvInfo
import common.R
import app.player.ShareWindowHandler
import app.player.WebClientBuilder
import app.player.PackageUtils
import app.player.isUnicomWebEnabled

import com.alibaba.fastjson.JSONObject
import com.bilibili.app.comm.hybrid.BHWebView2
import com.bilibili.app.comm.hybrid.ModResourceInterceptor2
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.biliweb.BiliWebViewConfigHolder
import com.bilibili.lib.biliweb.LoginRouteCallback
import com.bilibili.lib.biliweb.MainsiteContainerCallback
import com.bilibili.lib.biliweb.ShareCallbackBehavior
import com.bilibili.lib.biliweb.WebContainer
import com.bilibili.lib.biliweb.WebContainerHelper
import com.bilibili.magicasakura.widgets.TintFrameLayout
import com.bilibili.magicasakura.widgets.TintProgressBar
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
import com.norraria.norraria.liveweb.ui.delegate.DefaultChromeCallback
import com.norraria.norraria.liveweb.ui.delegate.LiveWebLoginDelegate
import com.norraria.norraria.liveweb.ui.delegate.LiveWebViewChromeClient
import com.norraria.norraria.liveweb.ui.delegate.LiveWebViewClient
import com.norraria.norraria.liveweb.ui.delegate.WebViewCallback
import com.norraria.norraria.liveweb.ui.fragment.dialog.HalfUiUrlBuilder
import com.norraria.norraria.liveweb.ui.fragment.dialog.LiveWebDialogConfig

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import com.bilibili.norraria.videoliveplayer.ui.requireView
import tv.danmaku.android.log.BLog

/**
 * Implements OnKeyListener so the back key is handled here rather than by the dialog. Implements
 * WebContainer so bridge handlers can call openUri, invokeCallback, getExtraInfoContainerInfo and
 * handleMessage. The class is open so subclasses can contribute bridges through getExtraBridges
 * and getBuiltinBridges.
 */
open class LiveWebDialogFragment : BaseDialogFragment(), DialogInterface.OnKeyListener, WebContainer {
    /**
     * Captured when the instance is constructed. EssentialInfoProvider receives a lambda that
     * reads this value, so the info bridge reports this instant and not the time of the call.
     */
    private val createTime: Long = System.currentTimeMillis()

    /**
     * Defaults to 1. onAttach overwrites it only with a positive scene_type argument, so a
     * missing, zero or negative value keeps 1.
     */
    private var sceneType: Int = 1

    /**
     * Stays null when the URL argument is empty. In that case setupWindowStyle, the height
     * listener and the page-driven dismiss handling all do nothing.
     */
    private var dialogStyleProvider: HalfUiUrlBuilder? = null

    /**
     * Set in onAttach before any view exists. openUri later replaces it with the timestamped URI
     * it loaded, so retry and onDismiss work on the latest page.
     */
    private lateinit var originUri: Uri

    private lateinit var webViewConfigHolder: BiliWebViewConfigHolder

    private var jsBridge: JsBridge? = null

    /**
     * Handle of the 3-second recovery timer. It is unsubscribed before rescheduling, when the page
     * reports loading done, and in onDestroyView, so at most one timer is pending.
     */
    private var recoverSubscription: Subscription? = null

    /**
     * Only closePage sets this to true. It tells onDismiss not to open the hybrid_callback URL
     * when the page itself asked to close.
     */
    private var skipDismissCallback: Boolean = false

    /**
     * Passed into ShareCallbackBehavior. Share results go back to the page through invokeCallback,
     * and a reset calls invalidateShareMenus, which is empty in this class.
     */
    private val jsCallbackListener: ShareCallbackBehavior.ShareHost = object : ShareCallbackBehavior.ShareHost {

        override fun onEvent(vararg args: Any) {
            invokeCallback(*args)
            BLog.i("LiveWebDialogFragment", "callbackToJs()")
        }

        override fun onReset() {
            invalidateShareMenus()
            BLog.i("LiveWebDialogFragment", "invalidateShareMenus()")
        }
    }

    private val urlLoadListener: LiveWebLoginDelegate.UriCallback = object : LiveWebLoginDelegate.UriCallback {
        override fun onUriRequested(uri: Uri, clearHistory: Boolean) {
            // The clear-history flag is stored on the holder before openUri starts the load, so
            // the holder already has it when the new page begins.
            webViewConfigHolder.setClearHistoryPending(clearHistory)
            openUri(uri, clearHistory)
            BLog.i("LiveWebDialogFragment", "loadNewUrl(); uri=$uri;clearHistory=$clearHistory")
        }
    }

    /**
     * Registered on the LiveWebBehavior created in getBuiltinBridges, so the page controls the
     * close icon and the dismiss rules through the live_ui_half bridge.
     */
    private val closeButtonListener: LiveWebBehavior.LoadingListener = object : LiveWebBehavior.LoadingListener {
        override fun onLoadingChanged(visible: Boolean) {
            BLog.i("LiveWebDialogFragment", "setCloseButtonVisible, visible:" + visible)
            // The bridge can call this at any time. The catch keeps a failed view lookup from
            // escaping into the bridge call and only logs it.
            try {
                requireView().findViewById<FrameLayout>(R.id.ic_window_close).visibility = if (visible) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                BLog.e("LiveWebDialogFragment", "setCloseButtonVisible error", e)
            }
        }

        // The page reports that loading is done. The recovery timer is cancelled, and if the scene
        // config forbids closing on outside touch, the dialog stays non-cancelable with the close
        // icon hidden. The page's signal therefore overrides the 3-second fallback.
        override fun onDismiss() {
            recoverSubscription?.unsubscribe()
            dialogStyleProvider?.run {
                getConfig(sceneType)?.takeIf { !it.isCloseableWhenTouchOutside() }?.run {
                    setupDialogDismissBehavior(false)
                    requireView().findViewById<FrameLayout>(R.id.ic_window_close).visibility = View.GONE
                    BLog.i("LiveWebDialogFragment", "onH5PageLoadSuccess(), setupDialogDismissBehavior(false)")
                }
            }
        }
    }

    private val webActionListener: LiveBridgeFragmentNavigator.FragmentNavigatorCallback = object : LiveBridgeFragmentNavigator.FragmentNavigatorCallback {

        // forceWebView chooses between the dispatcher's dispatch and open. Both receive this
        // fragment and extraParam, so any follow-up callbacks reach the same caller.
        override fun openPage(url: String, forceWebView: Boolean, requestCode: Int) {
            BLog.i("LiveWebDialogFragment", "onForward();url=$url;forceH5=$forceWebView;requestCode=$requestCode")
            if (forceWebView) {
                LiveHybridUriDispatcher(url, requestCode).dispatch(this@LiveWebDialogFragment, extraParam)
            } else {
                LiveHybridUriDispatcher(url, requestCode).open(this@LiveWebDialogFragment, extraParam)
            }
        }

        // Opens the URL as another dialog using the context. It does nothing when the fragment is
        // detached, not added, or its activity is gone.
        override fun openPageWithDismissAction(url: String) {
            BLog.i("LiveWebDialogFragment", "onForwardHalf();url=$url")
            context?.let {
                if (!isActivityGone && isAdded) {
                    LiveHybridUriDispatcher(url).openDialog(it, extraParam)
                }
            }
        }

        override fun popPage() {
            BLog.i("LiveWebDialogFragment", "onWebBackPress()")
            handleBackPress()
        }

        // The flag is set before dismissDialog so the onDismiss that follows skips the
        // hybrid_callback dispatch.
        override fun closePage() {
            BLog.i("LiveWebDialogFragment", "onCloseWindow()")
            skipDismissCallback = true
            dismissDialog()
        }
    }

    private val windowResizeListener: LiveWebBehavior.HeightListener = object : LiveWebBehavior.HeightListener {

        // The height arrives as a string from the page and is applied only when the scene config
        // is a bottom sheet. saveHeight runs on the provider first, then resizeViewContentHeight
        // reads the width and height back from the config.
        override fun onHeightChanged(height: String) {
            BLog.i("LiveWebDialogFragment", "onResizeWindowHeight(); height=$height")
            context?.let { finalContext ->
                dialogStyleProvider?.run {
                    getConfig(sceneType)?.takeIf { it.isBottom() }?.run {
                        BLog.i("LiveWebDialogFragment", "isREsizeWindowHeightEnable=true")
                        saveHeight(finalContext, height)
                        resizeViewContentHeight(finalContext, this)
                    }
                }
            }
        }
    }

    /**
     * Registered in onCreate and removed in onDestroyView. A forced orientation change closes the
     * dialog. A socket-command request asks extraParam to listen for the listed commands and
     * report them through socketCommandListener.
     */
    private val envObserver = object : LiveHybridUriDispatcher.SocketObserver {

        override fun onScreenOrientationForceChanged() {
            dismissDialog()
            BLog.i("LiveWebDialogFragment", "envObserver.onScreenOrientationForceChanged()")
        }

        override fun onSocketCommands(callbackId: Int, socketCommand: List<String>) {
            extraParam?.listenNativeSockets(callbackId, socketCommand, socketCommandListener)
            BLog.i("LiveWebDialogFragment", "callbackId: callbackId, socketCommand.size:${socketCommand.size}")
        }
    }

    private val socketCommandListener = object : LiveHybridUriDispatcher.SocketHost {
        // Each socket message goes to the page as invokeCallback(callbackId, payLoad). The command
        // name is only logged.
        override fun onSocketReceived(callbackId: Int, socketCommand: String, payLoad: String) {
            invokeCallback(callbackId, payLoad)
            BLog.i("LiveWebDialogFragment", "callbackId:$callbackId, socketCommand: $socketCommand, playLoad:$payLoad")
        }
    }

    private fun registerEnvObserver() {
        extraParam?.socketObservers?.addObserver(envObserver)
    }

    private fun unregisterEnvObserver() {
        extraParam?.socketObservers?.removeObserver(envObserver)
    }

    /**
     * Only the second newInstance factory sets this value, and it is never written into the
     * arguments bundle. With the first factory it is null, so every use of it here is null-safe.
     */
    private var extraParam: LiveHybridUriDispatcher.DispatchParams? = null

    protected fun setExtraParam(param: LiveHybridUriDispatcher.DispatchParams?) {
        this.extraParam = param
    }

    protected fun getExtraParam(): LiveHybridUriDispatcher.DispatchParams? {
        return this.extraParam
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Bundle.getInt returns 0 when the key is absent. So scene_type 3 gives 3, while no key or
        // 0 keeps the current value of 1.
        sceneType = (arguments?.getInt("scene_type") ?: 0).let {
            if (it > 0) {
                it
            } else {
                sceneType
            }
        }
        val url = arguments?.getString("url") ?: ""
        // An empty URL is parsed as-is and no style provider is created. A non-empty URL goes
        // through HalfUiUrlBuilder, which both becomes dialogStyleProvider and builds the URI for
        // the scene.
        originUri = if (url.isEmpty()) {
            Uri.parse(url)
        } else {
            HalfUiUrlBuilder(url, sceneType).also { dialogStyleProvider = it }.buildUri(context)
        }
        BLog.i("LiveWebDialogFragment", "onAttach();url=$originUri")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        BLog.i("LiveWebDialogFragment", "onCreate(), bundle is null:${savedInstanceState == null}")
        // Registration happens once per fragment creation and is undone in onDestroyView.
        registerEnvObserver()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_hybrid_dialog_fragment_web, container, false)
    }

    /**
     * Order matters: the listeners, the holder, the clients and the bridges are all in place
     * before loadUrl, so the first page already sees every handler and the custom biliapp
     * interface.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindClickListeners()

        (activity as? AppCompatActivity?)?.let {
            webViewConfigHolder = BiliWebViewConfigHolder(requireView().findViewById(R.id.browser), null)
            configureWebView(it, webViewConfigHolder)
            DensityUtils.setupWebView(activity, requireView().findViewById(R.id.browser))
            jsBridge = registerBridges(it, webViewConfigHolder)

            // Any existing biliapp interface is removed before CashierJsBridge is added under that
            // name, so the page gets this object for that name.
            requireView().findViewById<BHWebView2>(R.id.browser).removeJavascriptInterface("biliapp")
            requireView().findViewById<BHWebView2>(R.id.browser).addJavascriptInterface(CashierJsBridge(it, requireView().findViewById(R.id.browser)), "biliapp")
            requireView().findViewById<BHWebView2>(R.id.browser).isHorizontalScrollBarEnabled = false
            requireView().findViewById<BHWebView2>(R.id.browser).isVerticalScrollBarEnabled = false
            requireView().findViewById<BHWebView2>(R.id.browser).loadUrl(originUri.toString())

            // The caller's success callback fires as soon as the load starts, not when the page
            // finishes.
            extraParam?.callback?.onSuccess(originUri)
            BLog.i("LiveWebDialogFragment", "onViewCreate();originUri=$originUri")
        } ?: kotlin.run {
            // Runs when the host is not an AppCompatActivity, because the holder, the bridges and
            // createJsBridge all require one.
            throw ClassCastException("${activity?.componentName?.className} cannot convert to AppCompatActivity")
        }
    }

    /**
     * Uses dialog!!, so this must run after the dialog exists, as it does in onViewCreated. The
     * error and progress views start hidden, and retry hides the error view and reloads the
     * current originUri.
     */
    private fun bindClickListeners() {
        requireView().findViewById<TintFrameLayout>(R.id.view_fragment).setOnClickListener { dismissDialog() }
        dialog!!.setOnKeyListener(this)
        requireView().findViewById<FrameLayout>(R.id.error_placeholder).visibility = View.GONE
        requireView().findViewById<TintProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.ic_window_close).setOnClickListener { dismissDialog() }
        requireView().findViewById<TextView>(R.id.retry_btn).setOnClickListener {
            requireView().findViewById<FrameLayout>(R.id.error_placeholder).visibility = View.GONE
            requireView().findViewById<BHWebView2>(R.id.browser).loadUrl(originUri.toString())
        }
    }

    private fun configureWebView(hostActivity: AppCompatActivity, webViewConfigHolder: BiliWebViewConfigHolder) {
        // The holder is configured with the current originUri and the app version code before
        // cookies are enabled and the clients are attached.
        webViewConfigHolder.configure(originUri, PackageUtils.getVersionCode(hostActivity), false)
        webViewConfigHolder.enableCookies()
        webViewConfigHolder.setDebuggable(false)
        requireView().findViewById<BHWebView2>(R.id.browser).interceptor = ModResourceInterceptor2()

        // The fragment's DialogWebViewClient and DialogChromeClient are wrapped by the live client
        // classes, which hold the config holder and forward page events to these inner classes.
        val webViewClient = LiveWebViewClient(webViewConfigHolder, DialogWebViewClient())
        requireView().findViewById<BHWebView2>(R.id.browser).setWebChromeClient(LiveWebViewChromeClient(webViewConfigHolder, DialogChromeClient()))
        //设置一些配置
        if (isUnicomWebEnabled(hostActivity)) {
            FreeDataController.getInstance().bindWebView("web-base", true, requireView().findViewById(R.id.browser), webViewClient)
            BLog.i("LiveWebDialogFragment", "免流模式")
        } else {
            requireView().findViewById<BHWebView2>(R.id.browser).webViewClient = webViewClient
            BLog.i("LiveWebDialogFragment", "非免流模式")
        }
        // A text zoom of 100 ignores the system font scale. Multiple-window support makes the
        // WebView pass new-window requests to the chrome client, where
        // DialogChromeClient.handleNewWindow handles link taps.
        requireView().findViewById<BHWebView2>(R.id.browser).getSettings()?.setTextZoom(100)
        requireView().findViewById<BHWebView2>(R.id.browser).getSettings()?.setDefaultTextEncodingName("utf-8")
        requireView().findViewById<BHWebView2>(R.id.browser).getSettings()?.setSupportMultipleWindows(true)
        // Mixed content is allowed only on API 21 and above, and only when originUri matches
        // LiveUriUtils' host pattern. Other hosts keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (LiveUriUtils.matchesHostPattern(originUri)) {
                requireView().findViewById<BHWebView2>(R.id.browser).getSettings()?.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
            }
        }
    }

    /**
     * Handlers are registered in this order: built-in (as legacy handlers), subclass extras,
     * action-based business extras, then extraParam.jsHandlers. map is used only for its side
     * effects. Returns null when createJsBridge returns null.
     */
    private fun registerBridges(hostActivity: AppCompatActivity, webViewConfigHolder: BiliWebViewConfigHolder): JsBridge? {
        var jsBridge: JsBridge? = null
        createJsBridge()?.apply {
            val builtinBridgeFactories = getBuiltinBridges()
            builtinBridgeFactories.map { registerLegacyHandler(it.key, it.value) }
            BLog.i("LiveWebDialogFragment", "builtinBridgeSize=${builtinBridgeFactories.size}")
            getExtraBridges()?.let {
                it.map { registerHandler(it.key, it.value) }
                BLog.i("LiveWebDialogFragment", "extraBridge=${it}")
            }
            getExtraBizBridgesByAction()?.let {
                val extraBridgeFactories = it
                extraBridgeFactories.map { registerHandler(it.key, it.value) }
                BLog.i("LiveWebDialogFragment", "extraBizBridgeByAction=${extraBridgeFactories}")
            }
            getExtraParam()?.let {
                val extraBridgeFactories = it.jsHandlers
                extraBridgeFactories?.let {
                    it.map { registerHandler(it.key, it.value) }
                    BLog.i("LiveWebDialogFragment", "extraBridgeFactories=$it")
                }
            }

        }.also { jsBridge = it }
        return jsBridge
    }

    /**
     * Returns null when the host is not an AppCompatActivity. The global handler supplies
     * container info from getExtraInfoContainerInfo. The ability handler's login route repeats
     * urlLoadListener: store the clear-history flag, then openUri.
     */
    private fun createJsBridge(): JsBridge? {
        return (activity as? AppCompatActivity?)?.let {
            JsBridge.Builder(requireView().findViewById(R.id.browser))
                    .setGlobalHandler(WebViewBuilder.Factory(MainsiteContainerCallback(it, object : MainsiteContainerCallback.ExtraInfoSupplier {
                        override fun provide(): JSONObject {
                            return getExtraInfoContainerInfo()
                        }
                    })))
                    .setAbilityHandler(BridgeCallHandler.Factory(LoginRouteCallback(it, object : LoginRouteCallback.OnResultListener {
                        override fun onResult(uri: Uri?, clearHistory: Boolean) {
                            webViewConfigHolder.setClearHistoryPending(clearHistory)
                            openUri(uri, clearHistory)
                        }
                    })))
                    .setAuthHandler(WebClientBuilder.Factory(LiveWebLoginDelegate(it, this@LiveWebDialogFragment, urlLoadListener)))
                    .setShareHandler(ShareWindowHandler.ShareWindowHandlerFactory(ShareCallbackBehavior(it, jsCallbackListener)))
                    .setOfflineHandler(OfflineLoadUrlHandler.OfflineHandlerFactory())
                    .build()
        }

    }

    @CallSuper
    open fun getBuiltinBridges(): Map<String, JsBridgeModuleFactory> {
        val builtinBridgeFactories = HashMap<String, JsBridgeModuleFactory>()
        activity?.let {
            // The UI behavior gets the height listener through its constructor and the
            // close-button listener through setListener, so page UI commands reach both.
            val uiBehavior = LiveWebBehavior(it, windowResizeListener)
            uiBehavior.setListener(closeButtonListener)
            builtinBridgeFactories["live_ui_half"] = UiCallHandler.UiCallHandlerFactory(uiBehavior)

            val cacheBahavior = LiveBridgeLocalCache(it)
            builtinBridgeFactories["live_cache_half"] = LocalCacheCallHandler.LocalCacheHandlerFactory(cacheBahavior)

            val networkBehavior: NetworkCallHandler.NetworkBehavior = LiveBridgeBehaviorNetwork(it)
            builtinBridgeFactories["live_network_half"] = NetworkCallHandler.NetworkHandlerFactory(networkBehavior)

            val infoBehavior = EssentialInfoProvider(it) {
                createTime
            }
            builtinBridgeFactories["live_info_half"] = LiveBridgeCallHandlerInfo.LiveInfoHandlerFactory(infoBehavior)

            val payBehavior = LiveBridgePayHandler(it, this)
            builtinBridgeFactories["live_pay_half"] = LiveBridgeCallHandlerPay.LiveBridgePayHandlerFactory(payBehavior)

            // The navigation bridge receives webActionListener, which routes page navigation to
            // the dispatcher, handleBackPress or dismissDialog.
            builtinBridgeFactories["live_location_half"] = NavigationCallHandler.NavigationHandlerFactory(LiveBridgeFragmentNavigator(this, webActionListener))
        }
        return builtinBridgeFactories
    }

    /**
     * Left empty; window layout is done in setupWindowStyle during onStart.
     */
    override fun applyWindowLayout() {

    }

    /**
     * The content frame takes its width and height from the config each time, so a saved height
     * from the page changes the frame size without restyling the window.
     */
    private fun resizeViewContentHeight(context: Context, dialogStyle: LiveWebDialogConfig) {
        val layoutParams = requireView().findViewById<LiveHybridRoundCornerFrame>(R.id.frameLayout).layoutParams as ViewGroup.MarginLayoutParams
        layoutParams.width = dialogStyle.getWidth(context)
        layoutParams.height = dialogStyle.getHeight(context)
        requireView().findViewById<LiveHybridRoundCornerFrame>(R.id.frameLayout).requestLayout()
        BLog.i("LiveWebDialogFragment", "resizeViewContentHeight();width=${layoutParams.width};height=${layoutParams.height}")
    }

    /**
     * Hook for subclasses; the default adds nothing.
     */
    open fun getExtraBridges(): Map<String, JsBridgeModuleFactory>? {
        return null
    }

    /**
     * Loads extra bridges for half-screen pages through LiveBridgeLoader. Returns null when there
     * is no context.
     */
    open fun getExtraBizBridgesByAction(): Map<String, JsBridgeModuleFactory>? {
        return context?.let {
            LiveBridgeLoader.getHalfExtraBridge(it)
        }
    }

    override fun onStart() {
        BLog.i("LiveWebDialogFragment", "fragment.onStart()")
        // Styling runs before the base onStart, which for a DialogFragment is where the dialog is
        // shown, so the window attributes are set before it appears.
        setupWindowStyle()
        super.onStart()
    }

    /**
     * Does nothing without a context or style provider. The window gets a transparent background
     * and full width, while dim, gravity, animation and height come from the scene config.
     */
    private fun setupWindowStyle() {
        context?.let { finalContext ->
            dialogStyleProvider?.let { provider ->
                val dialogConfig = provider.getConfig(sceneType)

                with(dialog?.window) {
                    this?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    this?.attributes?.apply {
                        dimAmount = dialogConfig.getDimRatio()
                        gravity = dialogConfig.getGravity()
                        windowAnimations = dialogConfig.getAnimationRes()
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = dialogConfig.getContentHeight()
                    }

                    // isScene2 scenes also hide the status bar.
                    if (dialogConfig.isScene2()) {
                        this?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                    }

                    // The soft keyboard neither resizes nor pans the dialog window.
                    this?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                }

                // The window and the inner content frame are sized separately. The frame uses the
                // config's width and height and gets the config's gravity when its parent is a
                // FrameLayout.
                requireView().findViewById<LiveHybridRoundCornerFrame>(R.id.frameLayout).let { contentFrame ->
                    contentFrame.layoutParams?.let { contentLP ->
                        contentLP.width = dialogConfig.getWidth(finalContext)
                        contentLP.height = dialogConfig.getHeight(finalContext)
                        if (contentLP is FrameLayout.LayoutParams) {
                            contentLP.gravity = dialogConfig.getGravity()
                        }
                    }
                }

                // Taps on the root view's parent, outside the content, close the dialog.
                view?.let {
                    (it.parent as ViewGroup).setOnClickListener({ dismissDialog() })
                }

                setupWebBackground(dialogConfig)
                setupRoundCorners(dialogConfig)

                // The close icon's initial visibility comes from the config. The 3-second timer or
                // the page's loading listener may change it later.
                if (dialogConfig.isShowCloseIcon()) {
                    requireView().findViewById<FrameLayout>(R.id.ic_window_close).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<FrameLayout>(R.id.ic_window_close).visibility = View.GONE
                }

                // Non-closable scenes turn off cancel and outside-touch, remove the view_fragment
                // tap handler, and start the 3-second fallback. If the page never reports loading
                // done, the dialog becomes closable again.
                if (!dialogConfig.isCloseableWhenTouchOutside()) {
                    BLog.i("LiveWebDialogFragment", "setupWindowStyle, closeableWhenTouchOutside is false")
                    setupDialogDismissBehavior(false)
                    requireView().findViewById<TintFrameLayout>(R.id.view_fragment).setOnClickListener(null)
                    scheduleRecoverDismissBehavior()
                }

                BLog.i("LiveWebDialogFragment", "setupWindowStyle();style=$dialogConfig")
            }
        }
    }

    private fun setupDialogDismissBehavior(closeable: Boolean) {
        BLog.i("LiveWebDialogFragment", "setupDialogDismissBehavior closeable:$closeable")
        // Applies to both dialog cancellation and outside-touch cancellation.
        dialog?.setCancelable(closeable)
        dialog?.setCanceledOnTouchOutside(closeable)
    }


    /**
     * Any pending timer is cancelled first so only one is active. After 3 seconds on the main
     * thread, if the activity is still alive, cancelling is re-enabled and the close icon is
     * shown. The page's loading signal cancels this timer first.
     */
    private fun scheduleRecoverDismissBehavior() {
        recoverSubscription?.unsubscribe()
        recoverSubscription = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    BLog.i("LiveWebDialogFragment", "scheduleRecoverDismissBehavior complete")
                    if (!isActivityGone) {
                        setupDialogDismissBehavior(true)
                        requireView().findViewById<FrameLayout>(R.id.ic_window_close).visibility = View.VISIBLE
                    }
                }, { e ->
                    BLog.e("LiveWebDialogFragment", "scheduleRecoverDismissBehavior timeout", e)
                })
    }

    private fun setupWebBackground(dialogConfig: LiveWebDialogConfig) {
        // The transparent colour is set first, then replaced by the config's drawable. The API 16
        // check picks setBackground over the older setBackgroundDrawable.
        requireView().findViewById<BHWebView2>(R.id.browser).setBackgroundColor(Color.TRANSPARENT)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            requireView().findViewById<BHWebView2>(R.id.browser).setBackground(dialogConfig.createBackgroundDrawable())
        } else {
            requireView().findViewById<BHWebView2>(R.id.browser).setBackgroundDrawable(dialogConfig.createBackgroundDrawable())
        }
    }

    private fun setupRoundCorners(dialogConfig: LiveWebDialogConfig) {
        // Corner radii change only for configs with custom corners. Otherwise the frame keeps its
        // existing radii.
        if (dialogConfig.hasCustomCorners()) {
            requireView().findViewById<LiveHybridRoundCornerFrame>(R.id.frameLayout).cornerRadii = dialogConfig.getCornerRadii()
        }
    }

    override fun onDestroyView() {
        BLog.i("LiveWebDialogFragment", "onDestroyView()")
        // The timer is cancelled first so its callback cannot reach the view being destroyed.
        // Socket listening stops before the holder is released and the environment observer is
        // removed.
        recoverSubscription?.unsubscribe()
        extraParam?.stopListenNativeSocket(socketCommandListener)
        jsBridge?.start()
        webViewConfigHolder.release()
        extraParam?.callback?.onFailure(originUri)
        unregisterEnvObserver()
        super.onDestroyView()
    }

    /**
     * Steps back through the web view history first and closes the dialog only when there is no
     * history left.
     */
    fun handleBackPress() {
        BLog.i("LiveWebDialogFragment", "onBackPressed()")
        if (requireView().findViewById<BHWebView2>(R.id.browser).canGoBack()) {
            requireView().findViewById<BHWebView2>(R.id.browser).goBack()
        } else {
            dismissDialog()
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        BLog.i("LiveWebDialogFragment", "onDismiss()")
        if (!skipDismissCallback) {
            // Unless the page closed itself, the URL in the current originUri's hybrid_callback
            // parameter is opened. For example, ...?hybrid_callback=X opens X, provided the
            // fragment is still added and its activity alive.
            originUri.getQueryParameter("hybrid_callback")?.let { callbackUrl ->
                context?.let { ctx ->
                    if (!isActivityGone && isAdded) {
                        LiveHybridUriDispatcher(callbackUrl, 0).open(ctx, extraParam)
                    }
                }
            }
        }
        super.onDismiss(dialog)
    }

    /**
     * Back is consumed on both down and up, and handleBackPress runs only on up, so one press acts
     * once and the dialog never cancels itself on back. Other keys return false.
     */
    override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
        BLog.i("LiveWebDialogFragment", "event = ${event?.action} keyCode = ${keyCode}")
        when {
            event?.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK -> {
                handleBackPress()
                return true
            }

            event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK -> return true
            else -> return false
        }
    }

    override fun openUri(uri: Uri?, clearHistory: Boolean) {
        BLog.i("LiveWebDialogFragment", "loadNewUrl();uri=$uri;clearHistory=$clearHistory")
        if (!isActivityGone && uri != null) {
            // a timestamp parameter makes each reload a distinct url
            val copyUri = uri.buildUpon().appendQueryParameter("andr_ts", System.currentTimeMillis().toString()).build()
            originUri = copyUri
            requireView().findViewById<BHWebView2>(R.id.browser).loadUrl(copyUri.toString())
        }
    }

    /**
     * Called by jsCallbackListener.onReset; it has no effect in this class.
     */
    fun invalidateShareMenus() {

    }

    /**
     * Page-view info is passed to WebContainerHelper with this fragment as the container.
     */
    override fun handleMessage(pvInfo: PvInfo) {
        WebContainerHelper.dispatchEvent(this, pvInfo)
    }

    /**
     * Receives page events through LiveWebViewClient and drives the progress bar, the error view
     * and link routing.
     */
    inner class DialogWebViewClient : WebViewCallback() {

        /**
         * Only navigations started by tapping a link (SRC_ANCHOR_TYPE) go to the dispatcher, whose
         * tryOpen result decides whether the WebView skips the load. Redirects, script navigations
         * and a missing context return false, so the WebView loads the URL itself.
         */
        override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
            val hitTestResult = view?.getHitTestResult()

            return context?.let {
                url?.let {
                    BLog.i("LiveWebDialogFragment", "customOverrideUrlLoading();url=$url;${hitTestResult?.getExtra()}")
                    if (hitTestResult != null && hitTestResult.getType() == HitTestResult.SRC_ANCHOR_TYPE) {
                        LiveHybridUriDispatcher(it).tryOpen(this@LiveWebDialogFragment, extraParam)
                    } else {
                        false
                    }
                } ?: false
            } ?: false
        }

        override fun onPageStarted(view: WebView?, url: String?) {
            BLog.i("LiveWebDialogFragment", "onPageStart()")
            showProgressBarSafely()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            BLog.i("LiveWebDialogFragment", "onPaageLoadFinish();url=$url")
            hideProgressBarSafely()
        }

        /**
         * Shows the error placeholder and hides the progress bar. The retry button set up in
         * bindClickListeners brings the page back.
         */
        override fun onError(view: WebView?, errorCode: Int, description: String?) {
            BLog.i("LiveWebDialogFragment", "onPageLoadError();errorCode=$errorCode;url=$description")
            try {
                requireView().findViewById<FrameLayout>(R.id.error_placeholder).visibility = View.VISIBLE
                requireView().findViewById<TintProgressBar>(R.id.progressBar).visibility = View.GONE
                view?.loadUrl("")
            } catch (ex: Exception) {
                BLog.e("LiveWebDialogFragment", "onPageLoadError", ex)
            }
        }

        /**
         * Page callbacks can arrive after the view is gone, so view lookups here are caught and
         * only logged.
         */
        private fun showProgressBarSafely() {
            try {
                requireView().findViewById<TintProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            } catch (e: Exception) {
                BLog.e("LiveWebDialogFragment", "fixProgressBarIllegalStateException", e)
            }
        }

        private fun hideProgressBarSafely() {
            try {
                requireView().findViewById<TintProgressBar>(R.id.progressBar).visibility = View.GONE
            } catch (e: Exception) {
                BLog.e("LiveWebDialogFragment", "hideProgressBarSafely", e)
            }
        }
    }

    /**
     * Passes the arguments straight to the bridge's notifyEvent. It does nothing until
     * registerBridges has stored a bridge.
     */
    override fun invokeCallback(vararg args: Any?) {
        BLog.i("LiveWebDialogFragment", "callbackToJs()")
        jsBridge?.notifyEvent(*args)
    }

    /**
     * Returns an empty object when there is no activity. Otherwise it adds the version code and a
     * device id hashed with HashUtils.md5, keeping the characters from index 16 onward; a
     * 32-character digest keeps its last 16 characters.
     */
    override fun getExtraInfoContainerInfo(): JSONObject {
        BLog.i("LiveWebDialogFragment", "getExtraInfoContainerInfo()")
        var extraInfo: JSONObject = JSONObject()
        activity?.let {
            extraInfo.put("build", PackageUtils.getVersionCode(it))
            DeviceIdentifiers.getDeviceId(it.application).also {
                extraInfo.put("deviceId", HashUtils.md5(it).substring(16))
            }
        }
        return extraInfo
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        BLog.i("LiveWebDialogFragment", "onActivityResult(); requestCode=$requestCode;resultCode=$resultCode;data=$data")
        // Every result goes to the bridge first. Only request code 20 is also passed to
        // BiliPay.onActivityResult.
        jsBridge?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20) {
            BiliPay.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Page-requested new windows are never opened as real windows. Link taps are routed through
     * the dispatcher instead.
     */
    inner class DialogChromeClient : DefaultChromeCallback() {

        /**
         * Returns true only when a link tap carries a URL, which the dispatcher then opens.
         * Otherwise it returns false and leaves resultMsg unused, so no window is created.
         */
        override fun handleNewWindow(view: WebView?, resultMsg: Message?): Boolean {
            BLog.i("LiveWebDialogFragment", "onCreateWindow()")
            var isLiveDispatch = false
            val hitTestResult = view?.getHitTestResult()
            if (hitTestResult != null && (hitTestResult.getType() == HitTestResult.SRC_ANCHOR_TYPE)) {
                BLog.i("LiveWebDialogFragment", "onCreateWindow(); HitTestResult.Type==SRC_ANCHOR_TYPE")
                hitTestResult.getExtra()?.run {
                    LiveHybridUriDispatcher(this).open(this@LiveWebDialogFragment, extraParam)
                    isLiveDispatch = true
                }
            }
            return isLiveDispatch

        }
    }

    companion object {

        /**
         * A null sceneType leaves out the scene_type key, so onAttach keeps the default of 1.
         */
        fun newInstance(originUrl: String, sceneType: Int?): LiveWebDialogFragment {
            return LiveWebDialogFragment().apply {
                BLog.i("LiveWebDialogFragment", "newInstance(); originUrl=$originUrl;sceneType=$sceneType")
                arguments = Bundle().apply {
                    putString("url", originUrl)
                    sceneType?.run {
                        putInt("scene_type", sceneType)
                    }
                }
            }
        }

        /**
         * queryParams are merged into the URL before it is stored, and bizId becomes scene_type.
         * extraInfo is set directly on the instance rather than carried in the arguments.
         */
        fun newInstance(originUrl: String, extraInfo: LiveHybridUriDispatcher.DispatchParams?): LiveWebDialogFragment {
            return LiveWebDialogFragment().apply {
                BLog.i("LiveWebDialogFragment", "newInstance(); originUrl=$originUrl;extraParam=$extraInfo")
                arguments = Bundle().apply {
                    var url = originUrl
                    extraInfo?.queryParams?.let {
                        url = LiveUriUtils.appendParams(Uri.parse(originUrl), it).toString()
                    }
                    putString("url", url)
                    val sceneType = extraInfo?.bizId
                    sceneType?.run {
                        putInt("scene_type", sceneType)
                    }
                }
                this.setExtraParam(extraInfo)
            }
        }
    }
}
