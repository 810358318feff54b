/*
 * Hosts a web page in a BHWebView2 and connects it to native features. onCreate turns the intent
 * URI into originUri with HybridUriBuilder, lays out the nav bar from the builder's headerMode,
 * configures the WebView through a BiliWebViewConfigHolder and then loads the page. A JsBridge
 * built from that holder gets fixed legacy handlers whose behaviors call back into this activity:
 * title bar updates go to nav_top_bar, and a pay selection sets a flag that onRestart reads. Two
 * inner classes receive chrome events and link and error events from the delegate clients. openUri
 * later replaces originUri and reloads, and activity results are passed to the bridge, the pay
 * helpers and the file chooser client.
 */
package com.norraria.norraria.liveweb.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView

import app.player.CashierJsBridge
import app.player.DensityUtils
import app.player.DeviceIdentifiers
import app.player.HashUtils
import app.player.FreeDataController
import app.player.HandlerFactory
import app.player.HybridUriBuilder
import app.player.JsBridge
import app.player.LiveBridgeLoader
import app.player.LiveHybridUriDispatcher
import app.player.PvInfo
import common.R
import app.player.StatusBarUtils
import app.player.TeenagerModeManager
import app.player.HybridThemeHelper
import app.player.PackageUtils
import app.player.ThemeUtils
import app.player.ToolbarThemeHelper
import app.player.isUnicomWebEnabled

import com.alibaba.fastjson.JSONObject
import com.bilibili.app.comm.hybrid.BHWebView2
import com.bilibili.app.comm.hybrid.ModResourceInterceptor2
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.biliweb.BiliWebViewConfigHolder
import com.bilibili.lib.biliweb.WebContainer
import com.bilibili.lib.biliweb.WebContainerHelper
import com.bilibili.lib.ui.BaseToolbarActivity
import com.bilibili.lib.ui.webview2.BaseImgChooserChromeClient
import com.bilibili.magicasakura.widgets.TintProgressBar
import com.norraria.norraria.liveweb.behavior.ActivityBehavior
import com.norraria.norraria.liveweb.behavior.EssentialInfoProvider
import com.norraria.norraria.liveweb.behavior.LiveBridgeBehaviorNetwork
import com.norraria.norraria.liveweb.behavior.LiveBridgeLocalCache
import com.norraria.norraria.liveweb.behavior.LiveBridgePayHandler
import com.norraria.norraria.liveweb.behavior.LiveBridgeWebNavigator
import com.norraria.norraria.liveweb.behavior.TitleBarActions
import com.norraria.norraria.liveweb.behavior.TitleBarBehavior
import com.norraria.norraria.liveweb.callhandler.LiveBridgeCallHandlerInfo
import com.norraria.norraria.liveweb.callhandler.LiveBridgeCallHandlerPay
import com.norraria.norraria.liveweb.callhandler.LocalCacheCallHandler
import com.norraria.norraria.liveweb.callhandler.NavigationCallHandler
import com.norraria.norraria.liveweb.callhandler.NetworkCallHandler
import com.norraria.norraria.liveweb.callhandler.TitleBarEntity
import com.norraria.norraria.liveweb.callhandler.TitleBarHandler
import com.norraria.norraria.liveweb.callhandler.TitleBarMenu
import com.norraria.norraria.liveweb.callhandler.TitleBarMenuBadge
import com.norraria.norraria.liveweb.callhandler.VipLevelCallHandler
import com.norraria.norraria.liveweb.ui.delegate.DefaultChromeCallback
import com.norraria.norraria.liveweb.ui.delegate.LiveWebViewChromeClient
import com.norraria.norraria.liveweb.ui.delegate.LiveWebViewClient
import com.norraria.norraria.liveweb.ui.delegate.WebViewCallback
import com.norraria.norraria.liveweb.widget.LiveWebToolBar

import kotlinx.android.synthetic.main.live_hybrid_activity_web.*

import tv.danmaku.android.log.BLog

@SuppressLint("JavascriptInterface")
open class LiveHybridWebViewActivity : BaseToolbarActivity(), WebContainer, LiveBridgeWebNavigator.PageDismissCallback {

    /**
     * Set by alipayCallback when the pay handler reports a selection. onRestart reads it to
     * schedule checkQuickRecharge once, then clears it.
     */
    private var alipayPending = false

    /**
     * Assigned only after the null-data check in onCreate, so it stays uninitialised when onCreate
     * returns early. loadUrl, retry, openUri and the trusted-host checks all read it.
     */
    private lateinit var originUri: Uri
    /**
     * Holds the TitleBarBehavior created in createBridge. It stays null when the holder builds no
     * bridge, which is why the menu and badge paths guard against null.
     */
    private var behavior: TitleBarActions? = null
    private var webView: BHWebView2? = null
    private val createTime = System.currentTimeMillis()
    /**
     * True only for headerMode 2. It stops page titles from being written into the hidden nav bar.
     */
    private var toolbarHidden = false

    /**
     * Receives title bar requests from the page through TitleBarBehavior and applies them to
     * nav_top_bar.
     */
    private val titleCallback = object : TitleBarBehavior.TitleBarListener {

        override fun onTitle(title: String) {
            BLog.i(TAG, "onSetTitle(); title=$title")
            this@LiveHybridWebViewActivity.setTitleText(title)
        }

        override fun onTitleBar(titleBar: TitleBarEntity) {
            BLog.i(TAG, "onSetTitleBar(); titleBar=$titleBar")
            nav_top_bar.setupMenus(titleBar)
        }

        override fun onMenu(menu: TitleBarMenu) {
            BLog.i(TAG, "onSetNavMenu;")
            nav_top_bar.setMenu(menu)
        }

        override fun onMenuBadge(menuBadge: TitleBarMenuBadge) {
            BLog.i(TAG, "setMenuBadge")
            // The badge is applied only when the toolbar already has a menu item with that tag
            // name. behavior is told true or false according to whether that item was found.
            if (nav_top_bar.hasMenuItem(menuBadge.tagname)) {
                nav_top_bar.setMenuBadge(menuBadge)
                if (behavior != null) {
                    behavior!!.onBadgeChanged(true)
                }
            } else {
                if (behavior != null) {
                    behavior!!.onBadgeChanged(false)
                }
            }
        }
    }

    private val alipayCallback = object : LiveBridgePayHandler.AlipayCallback {

        // Only marks that a payment started; the follow-up runs in onRestart when the user comes
        // back to the activity.
        override fun onAlipaySelected() {
            BLog.i(TAG, "onAlipayStart()")
            alipayPending = true
        }

    }

    override fun onCreate(bundle: Bundle?) {
        BLog.i(TAG, "onCreate(); bundle == null? " + (bundle == null))
        super.onCreate(bundle)

        // Runs before anything else. When teenager mode intercepts, the activity finishes without
        // inflating a layout.
        if (TeenagerModeManager.getInstance().shouldIntercept("live")) {
            TeenagerModeManager.getInstance().openInterceptPage(this)
            finish()
            BLog.d(TAG, "Redirect LiveHybridWebViewActivity to teenager's mode intercept page")
            return
        }

        // Open hook, empty here. It receives the raw intent data, which can still be null at this
        // point because the null check comes after.
        onUriChanged(intent.data)

        val uri = intent.data
        if (uri == null) {
            BLog.w(TAG, " LiveHybridWebViewActivity Intent.Data should not be null!")
            finish()
            return
        }

        // The same builder provides both the URI to load and headerMode, so it is passed on to
        // setupLayout and setupWebView.
        val dispatcher = HybridUriBuilder(uri.toString())
        originUri = dispatcher.buildUri(this)


        // Must come before bindWebView and before any access to synthetic views such as
        // nav_top_bar, content_frame and error_placeholder.
        setContentView(R.layout.live_hybrid_activity_web)
        bindWebView()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = this.window
            window.statusBarColor = Color.TRANSPARENT
        }

        // originUri is already built here, which setupWebView needs because configure and the
        // trusted-host checks read it.
        setupLayout(dispatcher)
        setupWebView(dispatcher)
        // "#282828" when HybridThemeHelper reports night theme, otherwise white.
        val bgColor = if (HybridThemeHelper.isNightTheme(this)) "#282828" else "#FFFFFF"
        findViewById<BHWebView2>(R.id.webview).setBackgroundColor(Color.parseColor(bgColor))
        error_placeholder.visibility = View.GONE
        // Hides the placeholder that LinkWebViewClient.onError shows and reloads originUri. After
        // openUri, that is the latest URI rather than the one from the intent.
        retry_btn.setOnClickListener {
            error_placeholder.visibility = View.GONE
            findViewById<BHWebView2>(R.id.webview).loadUrl(originUri.toString())
        }
        DensityUtils.setupWebView(this, webView)

        // Runs last, after the bridge, the clients and the "biliapp" interface are attached, so
        // the first load already goes through them.
        findViewById<BHWebView2>(R.id.webview).loadUrl(originUri.toString())
        BLog.i(TAG, "onCreate().loadUrl(); url=$originUri;bgColor=$bgColor")
    }

    private fun bindWebView() {
        webView = findViewById(R.id.webview) as BHWebView2
    }

    private fun setupLayout(dispatcher: HybridUriBuilder) {
        ensureToolbar()
        setupNavBar()
        setupToolbarStyle(dispatcher)
    }

    /**
     * Back goes through this class's onBackPressed, which steps back in web history first. Close,
     * and the "close" menu tag, call the superclass version and leave the activity whatever the
     * history holds. Other tags go to the title bar behavior and are dropped when it is null.
     */
    private fun setupNavBar() {
        nav_top_bar.setMenuListener(object : LiveWebToolBar.ToolBarMenuListener {
            override fun onBackClick() {
                onBackPressed()
            }

            override fun onCloseClick() {
                super@LiveHybridWebViewActivity.onBackPressed()
            }

            override fun onMenuItemClick(index: Int, tagName: String) {
                when (tagName) {
                    "close" -> super@LiveHybridWebViewActivity.onBackPressed()
                    else -> behavior?.onMenuClick(index, tagName)
                }
            }
        })
    }

    /**
     * Mode 0 pads the nav bar by the status bar height and pushes the content down by the same
     * height. Mode 1 uses the same padding with a transparent bar and a top margin of 0. Mode 2
     * hides the bar and sets the margin to 0. Any other value leaves the layout as inflated.
     */
    private fun setupToolbarStyle(dispatcher: HybridUriBuilder) {
        when (dispatcher.headerMode) {
            0 -> {
                BLog.i(TAG, "setupToolbarStyle(); style=stand")

                StatusBarUtils.addStatusBarHeightToView(this, nav_top_bar)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
                applyStatusBarMargin()
            }

            1 -> {
                BLog.i(TAG, "setupToolbarStyle(); style=transparent")
                nav_top_bar.setBackgroundColor(Color.TRANSPARENT)
                StatusBarUtils.addStatusBarHeightToView(this, nav_top_bar)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
                resetContentMargin()
            }

            2 -> {
                BLog.i(TAG, "setupToolbarStyle(); style=hidden")
                nav_top_bar.visibility = View.GONE
                toolbarHidden = true
                resetContentMargin()
            }
        }
    }

    private fun resetContentMargin() {
        val lp = content_frame.layoutParams as MarginLayoutParams
        lp.topMargin = 0
        content_frame.requestLayout()
    }

    /**
     * Adds to the existing margin instead of replacing it. For example, a margin of 48 with a
     * status bar of 24 becomes 72. Before KitKat it adds 0.
     */
    private fun applyStatusBarMargin() {
        val lp = content_frame.layoutParams as MarginLayoutParams
        lp.topMargin += if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) StatusBarUtils.getStatusBarHeight(this) else 0
        content_frame.requestLayout()
    }

    private var configHolder: BiliWebViewConfigHolder? = null
    private var bridge: JsBridge? = null
    /**
     * Order matters: the holder comes first, the bridge is built from it, and the clients wrap it.
     * bridge can be null when holder.build returns null.
     */
    private fun setupWebView(dispatcher: HybridUriBuilder) {
        configHolder = createConfigHolder(dispatcher)
        bridge = createBridgeAndInit(configHolder!!)
        setupClients(configHolder!!)
        bindCashierBridge(findViewById<BHWebView2>(R.id.webview), originUri)
    }

    /**
     * The interface is removed first so that a page opened later by openUri on a non-trusted host
     * does not keep the interface added for an earlier trusted one.
     */
    private fun bindCashierBridge(view: BHWebView2, uri: Uri) {
        view.removeJavascriptInterface("biliapp")
        if (BiliWebViewConfigHolder.isTrustedHost(uri)) {
            view.addJavascriptInterface(CashierJsBridge(this, view), "biliapp")
        }
    }

    private fun createConfigHolder(dispatcher: HybridUriBuilder): BiliWebViewConfigHolder {
        // In transparent mode (1) the progress bar is hidden and the holder gets null; in every
        // other mode the holder gets the bar.
        val progressBar = if (dispatcher.headerMode == 1) {
            findViewById<TintProgressBar>(R.id.progress_horizontal).visibility = View.GONE
            null
        } else {
            findViewById<TintProgressBar>(R.id.progress_horizontal)
        }
        val configHolder = BiliWebViewConfigHolder(findViewById<BHWebView2>(R.id.webview), progressBar)
        configHolder.configure(originUri, PackageUtils.getVersionCode(this), false)
        configHolder.enableCookies()
        configHolder.setDebuggable(false)


        findViewById<BHWebView2>(R.id.webview).settings?.textZoom = 100 //禁止系统字体缩放
        findViewById<BHWebView2>(R.id.webview).settings?.defaultTextEncodingName = "utf-8" //设置页面编码格式
        // With multiple windows enabled, pages that open a new window go to the WebChromeClient's
        // onCreateWindow instead of loading in place.
        findViewById<BHWebView2>(R.id.webview).settings?.setSupportMultipleWindows(true)

        // Mixed content is allowed only for trusted hosts, and only on Lollipop and later, where
        // this setting exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (BiliWebViewConfigHolder.isTrustedHost(originUri)) {
                findViewById<BHWebView2>(R.id.webview).settings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
        }

        return configHolder
    }

    /**
     * This and getExtraBridges return null here, and registerBridgeHandlers skips null maps.
     * Internal entries are registered as legacy handlers, the others through registerHandler.
     */
    protected fun getInternalBridges(): Map<String, JsBridgeModuleFactory>? {
        return null
    }

    protected fun getExtraBridges(): Map<String, JsBridgeModuleFactory>? {
        return null
    }

    /**
     * Open, so a subclass can change the default module set. Here it comes from LiveBridgeLoader.
     */
    open fun getDefaultBridges(): Map<String, JsBridgeModuleFactory>? {
        return LiveBridgeLoader.getFullExtraBridge(this)
    }

    private fun createBridge(holder: BiliWebViewConfigHolder): JsBridge? {
        // When the holder builds no bridge, none of the fixed handlers below are registered and
        // behavior stays null.
        val bridge = holder.build(this, this) ?: return null
        val titleBarBehavior = TitleBarBehavior(this, titleCallback)
        behavior = titleBarBehavior
        bridge.registerLegacyHandler("live_ui_full", TitleBarHandler.TitleBarHandlerFactory(titleBarBehavior))
        // Passes createTime as a lambda, so the info provider reads the time at which this
        // activity object was constructed.
        val infoProvider = EssentialInfoProvider(this) { createTime }
        bridge.registerLegacyHandler("live_info_full", LiveBridgeCallHandlerInfo.LiveInfoHandlerFactory(infoProvider))
        val payBehavior = LiveBridgePayHandler(this)
        payBehavior.setAlipayCallback(alipayCallback)
        bridge.registerLegacyHandler("live_pay_full", LiveBridgeCallHandlerPay.LiveBridgePayHandlerFactory(payBehavior))
        bridge.registerLegacyHandler("live_cache_full", LocalCacheCallHandler.LocalCacheHandlerFactory(LiveBridgeLocalCache(this)))
        bridge.registerLegacyHandler("live_network_full", NetworkCallHandler.NetworkHandlerFactory(LiveBridgeBehaviorNetwork(this)))
        bridge.registerLegacyHandler("live_location_full", NavigationCallHandler.NavigationHandlerFactory(LiveBridgeWebNavigator(this, this)))
        bridge.registerLegacyHandler("live_room_full", VipLevelCallHandler.VipLevelHandlerFactory(ActivityBehavior(this)))


        return bridge
    }

    private fun setTitleText(title: String?) {
        nav_top_bar.title = title
    }

    /**
     * Registration order is: the fixed handlers from createBridge, then the internal, extra and
     * default maps.
     */
    private fun createBridgeAndInit(holder: BiliWebViewConfigHolder): JsBridge? {
        val bridge = createBridge(holder) ?: return null
        registerBridgeHandlers(bridge, getInternalBridges(), true)
        registerBridgeHandlers(bridge, getExtraBridges(), false)
        registerBridgeHandlers(bridge, getDefaultBridges(), false)
        return bridge
    }

    private fun registerBridgeHandlers(bridge: JsBridge, extraBridges: Map<String, JsBridgeModuleFactory>?, isInternal: Boolean) {
        if (extraBridges != null) {
            for ((key, value) in extraBridges) {
                if (isInternal) bridge.registerLegacyHandler(key, value)
                else bridge.registerHandler(key, value)
            }
            BLog.i(TAG, "register bridge = $extraBridges")
        }
    }

    /**
     * Overridden with an empty body, so the base activity's toolbar setup does not run. The nav
     * bar is configured in setupLayout instead.
     */
    override fun configureToolbar() {
    }

    /**
     * On KitKat and later, this clears the translucent status flag and lets content lay out behind
     * the status bar. When toolbar is non-null, the status bar icons switch to dark mode or back
     * according to the night theme; where status bar colour is unsupported, only a colorPrimary
     * tint is applied.
     */
    override fun tintSystemBar() {
        val w = window
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            w.decorView.systemUiVisibility = w.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }

        if (toolbar != null) {
            if (StatusBarUtils.isStatusBarColorSupported()) {
                if (ToolbarThemeHelper.isNightTheme(this)) {
                    StatusBarUtils.setWindowStatusBarDarkMode(w)
                } else {
                    StatusBarUtils.clearWindowStatusBarDarkMode(w)
                }
            } else {
                StatusBarUtils.applyStatusBarTintOnly(this, ThemeUtils.getThemeColor(this, R.attr.colorPrimary))
            }
        }
    }

    /**
     * Set in setupClients to the chrome client. onActivityResult gives file chooser results to it.
     */
    private var fileChooserClient: BaseImgChooserChromeClient? = null

    inner class ChromeEventHandler : DefaultChromeCallback() {
        override fun onFileChooser(intent: Intent) {
            BLog.i(TAG, "onShowFilechooser()")
            startActivityForResult(intent, FILECHOOSER_RESULTCODE)
        }

        /**
         * When the hit under the touch is an anchor with a URL, that URL goes to
         * LiveHybridUriDispatcher and true is returned. Otherwise the method returns false.
         * resultMsg is only logged.
         */
        override fun handleNewWindow(view: WebView?, resultMsg: Message?): Boolean {
            BLog.i(TAG, "onCreateWindow();resultMsg=$resultMsg")
            val hitTestResult = view?.hitTestResult
            if (hitTestResult?.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                val uri = hitTestResult.extra
                if (uri != null) {
                    LiveHybridUriDispatcher(uri).dispatch(this@LiveHybridWebViewActivity)
                    return true
                }
            }
            return false
        }

        /**
         * Page titles are shown only while the nav bar is visible.
         */
        override fun onTitleReceived(title: String?) {
            BLog.i(TAG, "onReceivedTitle();title=$title")
            if (!toolbarHidden) {
                this@LiveHybridWebViewActivity.setTitleText(title)
            }
        }
    }

    open fun onUriChanged(uri: Uri?) {}

    /**
     * Called through LiveBridgeWebNavigator.PageDismissCallback. It goes through onBackPressed, so
     * with web history present it steps back a page instead of closing.
     */
    override fun closePage() {
        BLog.i(TAG, "onWebBackPress()")
        onBackPressed()
    }

    /**
     * The bridge and the quick-recharge handler see every result. A code of 255 goes only to the
     * file chooser and never reaches super. Any other code goes to super, and
     * BiliPay.onActivityResult also receives code 20.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        BLog.i(TAG, "onActivityResult();requestCode=$requestCode;resultCode=$resultCode;data=$data")
        if (bridge != null) {
            bridge!!.onActivityResult(requestCode, resultCode, data)
        }
        BiliPay.quickRecharegeOnActivityResult(this, requestCode, resultCode, data)
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (fileChooserClient != null) {
                fileChooserClient!!.onReceiveFile(resultCode, data)
            }
        } else {
            if (requestCode == 20) {
                BiliPay.onActivityResult(requestCode, resultCode, data)
            }
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        BLog.i(TAG, "onBackPressed()")
        if (findViewById<BHWebView2>(R.id.webview).canGoBack()) {
            findViewById<BHWebView2>(R.id.webview).goBack()
            //返回上一页后，标题可能会改变
            findViewById<BHWebView2>(R.id.webview).postDelayed({
                if (!toolbarHidden && !isFinishing) {
                    this@LiveHybridWebViewActivity.setTitleText(findViewById<BHWebView2>(R.id.webview).title)
                }
            }, 1000)
        } else {
            super.onBackPressed()
        }
    }

    override fun onRestart() {
        BLog.i(TAG, "onRestart()")
        super.onRestart()
        // Runs on the first restart after a pay selection, which is typically the return from the
        // payment app. The flag is cleared so later restarts skip the check.
        if (alipayPending) {
            BLog.i(TAG, "onRestart();hasShowAliPayProgressSinceLastRestart=true")
            checkQuickRecharge()
            alipayPending = false
        }

    }

    /**
     * Waits 600 ms, then dismisses the loading state of the entry that BiliPay.QUICK_RECHARGE_MAP
     * holds for this activity. If there is no entry, nothing happens. Exceptions are logged, not
     * rethrown.
     */
    private fun checkQuickRecharge() {
        HandlerFactory.postDelayed(0, Runnable {
            try {
                if (!isFinishing) {
                    val weakReference = BiliPay.QUICK_RECHARGE_MAP.get(this@LiveHybridWebViewActivity)
                    weakReference?.dismissLoading()
                }
            } catch (e: Exception) {
                BLog.e(e.message)
            }
        }, 600)
    }

    /**
     * configHolder is released before super.onDestroy.
     */
    override fun onDestroy() {
        BLog.i(TAG, "onDestroy()")
        bridge?.start()
        configHolder?.release()
        super.onDestroy()
    }

    override fun openUri(url: Uri?, clearHistory: Boolean) {
        BLog.i(TAG, "loadNewUrl();uri=$url;clearHistory=$clearHistory")
        if (null != url) {
            // Replaces the activity intent, so later reads of intent.data see the new URI.
            intent = Intent(Intent.ACTION_VIEW, url)
            onUriChanged(url)
            val uriToLoad = intent.data
            if (uriToLoad != null) {
                // andr_ts carries the current millisecond time, so each call builds a different
                // URL even for the same link.
                val extras = mutableMapOf<String, String>("andr_ts" to System.currentTimeMillis().toString())
                originUri = HybridUriBuilder(uriToLoad.toString()).buildUri(this, extras)
                // The cashier interface is rebound for the new host before loading.
                bindCashierBridge(findViewById<BHWebView2>(R.id.webview), originUri)
                findViewById<BHWebView2>(R.id.webview).loadUrl(originUri.toString())
            }
        }
    }

    override fun dismiss() {

    }


    inner class LinkWebViewClient : WebViewCallback() {
        /**
         * A null url returns false. Only taps on anchors are offered to
         * LiveHybridUriDispatcher.tryOpen. Returning false lets the WebView load the URL itself.
         */
        override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {
            BLog.i(TAG, "customOverrideUrlLoading();url=$url")
            val hitTestResult = view?.hitTestResult
            if (url == null) {
                return false
            }
            BLog.i(TAG, hitTestResult?.extra)
            if (hitTestResult != null && hitTestResult.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                BLog.i(TAG, "customOverrideUrlLoading(); HitTestResult.type==SRC_ANCHOR_TYPE")
                val uriDispatcher = LiveHybridUriDispatcher(url)
                val isIntercept = uriDispatcher.tryOpen(this@LiveHybridWebViewActivity)
                if (isIntercept) {
                    return true
                }
            }
            return false
        }

        override fun onError(view: WebView?, errorCode: Int, url: String?) {
            // Shows the placeholder whose retry button reloads originUri.
            BLog.e(TAG, "onPageLoadError();errorCode=$errorCode;url=$url")
            view?.loadUrl("")
            error_placeholder.visibility = View.VISIBLE
        }


    }

    /**
     * Returns the app version code and a shortened device id. substring(16) keeps everything from
     * index 16 on, which for a 32-character hex digest is the last 16 characters.
     */
    override fun getExtraInfoContainerInfo(): JSONObject {
        val extraMap = JSONObject()
        extraMap["build"] = PackageUtils.getVersionCode(this)
        val deviceId = HashUtils.md5(DeviceIdentifiers.getDeviceId(
                application))
                .substring(16)
        extraMap["deviceId"] = deviceId
        return extraMap
    }

    /**
     * Forwards events to the bridge. Nothing happens when no bridge was built.
     */
    override fun invokeCallback(vararg params: Any?) {
        bridge?.notifyEvent(*params)
    }

    override fun handleMessage(message: PvInfo?) {
        WebContainerHelper.dispatchEvent(this, message)
    }

    /**
     * The chrome client wraps the holder and ChromeEventHandler, and is also kept for file chooser
     * results. When isUnicomWebEnabled is true, FreeDataController binds the WebView with the link
     * client under "web-base". Otherwise the link client is set directly.
     */
    private fun setupClients(holder: BiliWebViewConfigHolder) {
        //支持IMGAE CHOOSE
        val chromeClient = LiveWebViewChromeClient(holder, ChromeEventHandler())
        fileChooserClient = chromeClient
        findViewById<BHWebView2>(R.id.webview).setWebChromeClient(chromeClient)
        val linkWebViewClient = LiveWebViewClient(holder, LinkWebViewClient())
        findViewById<BHWebView2>(R.id.webview).interceptor = ModResourceInterceptor2()
        if (isUnicomWebEnabled(this)) {
            BLog.i(TAG, "免流")
            FreeDataController.getInstance().bindWebView("web-base", true, findViewById<BHWebView2>(R.id.webview), linkWebViewClient)//免流
        } else {
            BLog.i(TAG, "非免流")
            findViewById<BHWebView2>(R.id.webview).setWebViewClient(linkWebViewClient)
        }
    }

    companion object {
        private const val TAG = "LiveHybridWebViewActivity"
        /**
         * Used both to start the file chooser and to match its result in onActivityResult.
         */
        private const val FILECHOOSER_RESULTCODE = 255
    }
}
