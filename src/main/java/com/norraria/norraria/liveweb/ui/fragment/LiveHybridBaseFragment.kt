/*
 * Hosts a web page in a BHWebView2 inside a fragment, loading the "url" argument and exposing
 * native modules to the page's JavaScript. onAttach resolves the starting URI, then onViewCreated
 * hides the placeholders, configures the web view through a BiliWebViewConfigHolder, builds the
 * JsBridge, installs the "biliapp" interface and finally loads the page. Bridge modules are
 * registered in three layers: built-in "live_*" modules, subclass extras and business modules from
 * LiveBridgeLoader, and subclasses change them by overriding the three getters. Login routes,
 * new-window requests and link taps end in openUri or LiveHybridUriDispatcher, while activity
 * results and share events go back to the page through the bridge.
 */
package com.norraria.norraria.liveweb.ui.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.support.annotation.CallSuper
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView

import app.player.CashierJsBridge
import app.player.DeviceIdentifiers
import app.player.FreeDataController
import app.player.HashUtils
import app.player.HybridUriBuilder
import app.player.JsBridge
import app.player.LiveBridgeLoader
import app.player.LiveHybridUriDispatcher
import app.player.OfflineLoadUrlHandler
import app.player.PvInfo
import app.player.R
import app.player.ShareWindowHandler
import app.player.HybridThemeHelper
import app.player.PackageUtils
import app.player.WebClientBuilder
import app.player.WebViewBuilder
import app.player.BridgeCallHandler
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
import com.bilibili.lib.ui.BaseFragment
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

import com.bilibili.norraria.videoliveplayer.ui.requireView
import tv.danmaku.android.log.BLog

/**
 *
 * 用于装载JS-Hybrid页面的 Base Fragment
 *
 */
open class LiveHybridBaseFragment : BaseFragment(), WebContainer {

    //页面链接
    private lateinit var originUri: Uri

    //混合开发的JSBridge
    private var bridge: JsBridge? = null

    //Fragment创建时间，提供给live_info_full
    private val createTime: Long = System.currentTimeMillis()

    /**
     * Created in onViewCreated and shared by setupWebView, the login callbacks and teardown; it is
     * null until the view exists, so every use goes through ?. and clear-history flags set before
     * then are dropped.
     */
    private var configHolder: BiliWebViewConfigHolder? = null

    /**
     * Handed to LiveWebLoginDelegate: it stores the clear-history flag in configHolder first, then
     * loads the URI through openUri, which stamps a fresh andr_ts parameter on it.
     */
    private val urlLoadListener = object : LiveWebLoginDelegate.UriCallback {
        override fun onUriRequested(uri: Uri, clearHistory: Boolean) {
            configHolder?.setClearHistoryPending(clearHistory)
            openUri(uri, clearHistory)
        }

    }

    /**
     * Connects ShareCallbackBehavior back to this container: share events are pushed to the page
     * through invokeCallback, and a reset calls dismiss, which does nothing in this class.
     */
    private val jsCallbackListener = object : ShareCallbackBehavior.ShareHost {

        override fun onEvent(vararg params: Any?) {
            invokeCallback(*params)
        }

        override fun onReset() {
            dismiss()
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_hybrid_base_fragment, container, false)
    }

    /**
     * originUri is lateinit and read by onViewCreated and the retry button, so it must be assigned
     * here; a missing "url" argument becomes an empty string rather than null.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val urlString = arguments?.getString("url") ?: ""
        originUri = if (urlString.isEmpty()) Uri.parse(urlString) else HybridUriBuilder(urlString).buildUri(context)
        BLog.i(TAG, "onAttach(); originUri=$originUri")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveWebLoginDelegate, the pay handler and the bridge callbacks all take an
        // AppCompatActivity, so any other host fails at once with a ClassCastException naming the
        // activity class.
        val activity = this.activity as? AppCompatActivity
                ?: throw ClassCastException("${this.activity?.componentName?.className} cannot convert to AppCompatActivity")
        val errorPlaceloader = requireView().findViewById<FrameLayout>(R.id.error_placeholder)
        // Both the error view and the progress bar start hidden; WebPageClient shows and hides
        // them as loads start, finish or fail.
        errorPlaceloader.visibility = View.GONE
        val progress = requireView().findViewById<TintProgressBar>(R.id.progressBar)
        progress.visibility = View.GONE
        // Retry hides the error view and reloads originUri, which after any openUri call is the
        // last requested URI with its andr_ts parameter, not the original argument.
        requireView().findViewById<TextView>(R.id.retry_btn).setOnClickListener {
            errorPlaceloader.visibility = View.GONE
            requireView().findViewById<BHWebView2>(R.id.browser).loadUrl(originUri.toString())
        }
        configHolder = BiliWebViewConfigHolder(requireView().findViewById(R.id.browser),
                requireView().findViewById(R.id.progressBar))
        // setupWebView and initBridge both run before the loadUrl at the end of this method, so
        // the clients and bridge handlers are in place before the first page starts.
        setupWebView(activity, configHolder!!)
        bridge = initBridge()
        // Night themes get #282828 and all others #FFFFFF as the web view background.
        val colorString = if (HybridThemeHelper.isNightTheme(activity)) "#282828" else "#FFFFFF"
        requireView().findViewById<BHWebView2>(R.id.browser).setBackgroundColor(Color.parseColor(colorString))
        //移除支付的JsBridge
        requireView().findViewById<BHWebView2>(R.id.browser).removeJavascriptInterface("biliapp")
        // Any existing "biliapp" interface is removed and replaced by a CashierJsBridge bound to
        // this activity and web view, so page scripts calling window.biliapp reach the cashier
        // bridge.
        requireView().findViewById<BHWebView2>(R.id.browser).addJavascriptInterface(CashierJsBridge(activity, requireView().findViewById<BHWebView2>(R.id.browser)), "biliapp")
        requireView().findViewById<BHWebView2>(R.id.browser).loadUrl(originUri.toString())
        BLog.i(TAG, "method=onViewCreated;url=$originUri;bgColor=$colorString")
    }

    private fun setupWebView(activity: AppCompatActivity, configHolder: BiliWebViewConfigHolder) {
        // Configures the holder with the current URI and the app's version code, then turns
        // cookies on and debugging off.
        configHolder.configure(originUri, PackageUtils.getVersionCode(activity), false)
        configHolder.enableCookies()
        configHolder.setDebuggable(false)
        requireView().findViewById<BHWebView2>(R.id.browser).webChromeClient =
                LiveWebViewChromeClient(configHolder, WebChromeHandler())
        //设置资源拦截器
        requireView().findViewById<BHWebView2>(R.id.browser).interceptor = ModResourceInterceptor2()

        // The same LiveWebViewClient is used in both branches; only the way it is attached
        // differs.
        val webPageClient = LiveWebViewClient(configHolder, WebPageClient())
        //免流时由免流组件绑定WebViewClient
        if (isUnicomWebEnabled(activity)) {
            // With isUnicomWebEnabled on, FreeDataController binds the client to the web view
            // under the "web-base" key instead of assigning webViewClient directly.
            FreeDataController.getInstance().bindWebView("web-base", true, requireView().findViewById<BHWebView2>(R.id.browser), webPageClient)
            BLog.i(TAG, "设置了免流WebViewent")
        } else {
            requireView().findViewById<BHWebView2>(R.id.browser).webViewClient = webPageClient
            BLog.i(TAG, "非免流")
        }
        // textZoom 100 keeps page text at its authored size whatever the system font scale is;
        // enabling multiple windows is what lets window.open and target links reach
        // WebChromeHandler.handleNewWindow.
        requireView().findViewById<BHWebView2>(R.id.browser).settings?.textZoom = 100
        requireView().findViewById<BHWebView2>(R.id.browser).settings?.defaultTextEncodingName = "utf-8"
        requireView().findViewById<BHWebView2>(R.id.browser).settings?.setSupportMultipleWindows(true)
    }

    /**
     * Built-in modules are registered with registerLegacyHandler, then subclass extras and
     * business modules with registerHandler, in that order; if buildBridge returns null, nothing
     * is registered and null is returned.
     */
    private fun initBridge(): JsBridge? {
        val bridge = buildBridge()
        bridge?.run jsBridge@{
            //内置
            val builtinBridges = getBuiltinBridges()
            builtinBridges.entries.forEach {
                this.registerLegacyHandler(it.key, it.value)
            }
            BLog.i(TAG, "biultinBridgeSize=${builtinBridges.size}")
            //补充
            val extraBridges = getExtraBridges()
            extraBridges?.run {
                for ((key, value) in this) {
                    this@jsBridge.registerHandler(key, value)
                }
                BLog.i(TAG, "extraBridgeSize=$this")
            }
            //业务方
            val extBizBridge = getBizBridges()
            extBizBridge?.run {
                this.entries.forEach {
                    this@jsBridge.registerHandler(it.key, it.value)
                }
                BLog.i(TAG, "extraBizBridgeSize=$this")
            }
        }
        return bridge

    }

    /**
     * Returns null when the host is not an AppCompatActivity. The main-site callback asks
     * getExtraInfoContainerInfo for fresh data on each provide call, and login-route results
     * follow the same path as urlLoadListener: set the clear-history flag, then openUri.
     */
    private fun buildBridge(): JsBridge? {
        val activity = this.activity as? AppCompatActivity
                ?: return null
        return JsBridge.Builder(requireView().findViewById<BHWebView2>(R.id.browser))
                .setGlobalHandler(WebViewBuilder.Factory(MainsiteContainerCallback(activity, object : MainsiteContainerCallback.ExtraInfoSupplier {
                    override fun provide(): JSONObject {
                        return getExtraInfoContainerInfo()
                    }
                })))//主站
                .setAbilityHandler(BridgeCallHandler.Factory(LoginRouteCallback(activity, object : LoginRouteCallback.OnResultListener {
                    override fun onResult(uri: Uri?, clearHistory: Boolean) {
                        configHolder?.setClearHistoryPending(clearHistory)
                        openUri(uri, clearHistory)
                    }
                })))  //登录页路由
                .setAuthHandler(WebClientBuilder.Factory(LiveWebLoginDelegate(activity, this, urlLoadListener))) //登录
                .setShareHandler(ShareWindowHandler.ShareWindowHandlerFactory(ShareCallbackBehavior(activity, jsCallbackListener)))
                .setOfflineHandler(OfflineLoadUrlHandler.OfflineHandlerFactory())
                .build()
    }

    /**
     * 可以用参数override
     */
    @CallSuper
    open fun getBuiltinBridges(): Map<String, JsBridgeModuleFactory> {
        // With no activity attached this returns an empty map; otherwise it returns six modules
        // keyed live_ui_full, live_cache_full, live_network_full, live_info_full, live_pay_full
        // and live_location_full, and overrides must call super to keep them.
        val result = HashMap<String, JsBridgeModuleFactory>()
        activity?.run {
            //UI部分
            val uiBehavior = LiveWebBehavior(this)
            result["live_ui_full"] = UiCallHandler.UiCallHandlerFactory(uiBehavior)
            //本地缓存
            val cacheBridge = LiveBridgeLocalCache(this)
            result["live_cache_full"] = LocalCacheCallHandler.LocalCacheHandlerFactory(cacheBridge)
            //网络
            val networkBehavior = LiveBridgeBehaviorNetwork(this)
            result["live_network_full"] = NetworkCallHandler.NetworkHandlerFactory(networkBehavior)
            //信息
            val infoProvider = EssentialInfoProvider(this) { createTime }
            result["live_info_full"] = LiveBridgeCallHandlerInfo.LiveInfoHandlerFactory(infoProvider)
            //支付
            val payBehavior = LiveBridgePayHandler(this, this@LiveHybridBaseFragment)
            result["live_pay_full"] = LiveBridgeCallHandlerPay.LiveBridgePayHandlerFactory(payBehavior)
            //Location
            val navigationBehavior = LiveBridgeFragmentNavigator(this@LiveHybridBaseFragment)
            result["live_location_full"] = NavigationCallHandler.NavigationHandlerFactory(navigationBehavior)
        }
        return result
    }

    /**
     * Subclass hook for extra modules; the default null skips this layer.
     */
    open fun getExtraBridges(): Map<String, JsBridgeModuleFactory>? = null

    /**
     * Business modules come from LiveBridgeLoader.getHalfExtraBridge; null when the fragment has
     * no context.
     */
    open fun getBizBridges(): Map<String, JsBridgeModuleFactory>? {
        return context?.let {
            return@let LiveBridgeLoader.getHalfExtraBridge(it)
        }
    }

    /**
     * Runs the same bridge and holder steps as onDestroy; with ?. nothing happens when
     * onViewCreated never created them.
     */
    override fun onDestroyView() {
        BLog.i(TAG, "onDestroy()")
        bridge?.start()
        configHolder?.release()
        super.onDestroyView()
    }

    override fun openUri(uri: Uri?, clearTop: Boolean) {
        BLog.i(TAG, "loadNewUrl;uri=$uri; clearHistory=$clearTop")
        if (activityDie() || uri == null) {
            return
        }
        originUri = uri.buildUpon().appendQueryParameter("andr_ts", "${System.currentTimeMillis()}").build()
        requireView().findViewById<BHWebView2>(R.id.browser).loadUrl(originUri.toString())
    }

    override fun dismiss() {
        // do nothing
    }

    /**
     * Returns the app version code as "build" and, as "deviceId", the MD5 string of the device
     * identifier from index 16 onward; with no activity it returns an empty JSONObject.
     */
    override fun getExtraInfoContainerInfo(): JSONObject {
        BLog.i(TAG, "getExtraInfoContainerInfo")
        activity?.run {
            return JSONObject().apply {
                put("build", PackageUtils.getVersionCode(this@run))
                put("deviceId", HashUtils.md5(DeviceIdentifiers.getDeviceId(application)).substring(16))
            }
        }
        return JSONObject()
    }

    /**
     * Forwards the parameters to the page via notifyEvent; nothing is sent while the bridge is
     * null.
     */
    override fun invokeCallback(vararg params: Any?) {
        bridge?.notifyEvent(*params)
        BLog.i(TAG, "callbackToJs;params=$params")
    }

    /**
     * File chooser intents are started with request code 255, and their results reach the bridge
     * through onActivityResult.
     */
    inner class WebChromeHandler : DefaultChromeCallback() {
        override fun onFileChooser(intent: Intent) {
            BLog.i(TAG, "onShowFileChooser")
            startActivityForResult(intent, 255)
        }

        /**
         * Only a new-window request from a tapped link with a URL is opened through
         * LiveHybridUriDispatcher and reported as handled; every other case returns false.
         */
        override fun handleNewWindow(view: WebView?, msg: Message?): Boolean {
            BLog.i(TAG, "onCreateWindow")
            val result = view?.hitTestResult
            if (result != null && result.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                BLog.i(TAG, "HitTestResult.type == SRC_ANCHOR_TYPE")
                val url = result.extra
                if (url != null) {
                    LiveHybridUriDispatcher(url).open(this@LiveHybridBaseFragment)
                    return true
                }
            }
            return false
        }
    }

    inner class WebPageClient : WebViewCallback() {

        /**
         * Overrides a load only when the fragment has a context, the hit test shows a link tap and
         * the dispatcher's tryOpen accepts the URL; in every other case it returns false.
         */
        override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
            BLog.i(TAG, "customOverrideUrlLoading;url=$url")
            val result = view?.hitTestResult
            val context = this@LiveHybridBaseFragment.context
            if (url != null && context != null) {
                BLog.i(TAG, result?.extra)
                if (result?.type == WebView.HitTestResult.SRC_ANCHOR_TYPE &&
                        LiveHybridUriDispatcher(url).tryOpen(this@LiveHybridBaseFragment)) {
                    BLog.i(TAG, "forwardATarget hit success")
                    return true
                }
            }
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?) {
            BLog.i(TAG, "onPageLoadStart")
            // Each page start shows the progress bar again, including redirects and reloads.
            requireView().findViewById<TintProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            BLog.i(TAG, "onPageLoadFinish")
            requireView().findViewById<TintProgressBar>(R.id.progressBar).visibility = View.GONE
        }

        override fun onError(view: WebView?, errorCode: Int, url: String?) {
            BLog.i(TAG, "onPageLoadError;errorCode=$errorCode;url=$url")
            // A failed load shows the error view with its Retry button and hides the progress bar.
            requireView().findViewById<FrameLayout>(R.id.error_placeholder).visibility = View.VISIBLE
            requireView().findViewById<TintProgressBar>(R.id.progressBar).visibility = View.GONE
            view?.loadUrl("")
        }

    }

    /**
     * Repeats the teardown of onDestroyView for the fragment's final destruction.
     */
    override fun onDestroy() {
        BLog.i(TAG, "onDestroy()")
        bridge?.start()
        configHolder?.release()
        super.onDestroy()
    }

    /**
     * The bridge sees every result first; only request code 20 is also passed to BiliPay before
     * the base class handles it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        BLog.i(TAG, "onActivityResult();" +
                "requestCode=$requestCode;resultCode=$resultCode;" + "data is Null? ${data == null}")
        bridge?.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 20) {
            BiliPay.onActivityResult(requestCode, resultCode, data)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Page-view info is passed to WebContainerHelper.dispatchEvent with this fragment as the
     * container.
     */
    override fun handleMessage(pvInfo: PvInfo) {
        WebContainerHelper.dispatchEvent(this, pvInfo)
    }

    companion object {
        private const val TAG = "LiveHybridBaseFragment"
    }

}
