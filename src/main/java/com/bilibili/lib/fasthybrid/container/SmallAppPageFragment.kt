package com.bilibili.lib.fasthybrid.container

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import app.player.ErrorReporter2
import app.player.ForegroundMonitor2
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.alibaba.fastjson.JSON
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.FastHybridManager
import com.bilibili.lib.fasthybrid.JumpParam
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.packages.SAPageConfig
import com.bilibili.lib.fasthybrid.packages.SATabBar
import com.bilibili.lib.fasthybrid.report.PageReporter
import com.bilibili.lib.fasthybrid.report.PageReporter2
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.debugtool.DebugTool
import com.bilibili.lib.fasthybrid.runtime.render.x5.SAWebView
import com.bilibili.lib.fasthybrid.uimodule.widget.LoadingErrorView
import com.bilibili.lib.fasthybrid.uimodule.widget.PatchWidget
import com.bilibili.lib.fasthybrid.uimodule.widget.PatchWidgetLayout
import com.bilibili.lib.fasthybrid.uimodule.widget.SASwipeRefreshLayout
import com.bilibili.lib.fasthybrid.uimodule.widget.dev.VConsoleButton
import com.bilibili.lib.fasthybrid.uimodule.widget.modal.ModalView
import com.bilibili.lib.fasthybrid.uimodule.widget.more.MoreMenuHost
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.PickerLayer
import com.bilibili.lib.fasthybrid.uimodule.widget.picker.PickerWidget
import com.bilibili.lib.fasthybrid.uimodule.widget.text.InputWidgetLayout
import com.bilibili.lib.fasthybrid.uimodule.widget.text.KeyboardHeightHacker
import com.bilibili.lib.fasthybrid.uimodule.widget.text.KeyboardListener
import com.bilibili.lib.fasthybrid.uimodule.widget.text.TextWidget
import com.bilibili.lib.fasthybrid.uimodule.widget.webview.WebViewLayout
import com.bilibili.lib.fasthybrid.uimodule.widget.webview.WebViewWidget
import com.bilibili.lib.fasthybrid.utils.addTo
import com.bilibili.lib.fasthybrid.utils.isActivityAlive
import com.bilibili.lib.fasthybrid.utils.runOnMainThread
import com.bilibili.lib.fasthybrid.utils.stripQuery
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import kotlin.properties.Delegates
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.BehaviorSubject
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

internal class SmallAppPageFragment : Fragment(), TrackablePage, HybridContext, DebugHost {
    private val bizReporter by lazy { PageReporter.get(mJumpParam.id) }
    /**
     * Both "app_info" and "jump_param" must be present in the fragment arguments, or first access
     * throws.
     */
    private val mAppInfo by lazy { arguments!!.getParcelable<AppInfo>("app_info")!! }
    private val mJumpParam by lazy { arguments!!.getParcelable<JumpParam>("jump_param")!! }
    private val mAppID: String by lazy { arguments!!.getParcelable<AppInfo>("app_info")!!.appId } // 应用 id
    private val mClientID: String by lazy { arguments!!.getParcelable<AppInfo>("app_info")!!.clientID }

    // 页面状态：0 初始，1 WebView 已添加，2 可见，3 不可见，4 卸载，5 视图销毁
    private val lifecycleSubject = BehaviorSubject.create(0)
    private val subscriptions = CompositeSubscription()
    private val webViewSubject: BehaviorSubject<SAWebView> = BehaviorSubject.create<SAWebView>()
    private var pageConfig: SAPageConfig? = null
    private lateinit var pageDetector: PageReporter2

    /**
     * Only non-null assignments reach webViewSubject. Setting null emits nothing, so subscribers
     * keep the last WebView.
     */
    private var mWebView: SAWebView? by Delegates.observable<SAWebView?>(null) { _, _, new ->
        if (new != null) {
            webViewSubject.onNext(new)
        }
    }
    private val keyboardHeightHacker by lazy { KeyboardHeightHacker.getInstance(context!!) }
    private val mRootLayer by lazy { view!!.findViewById<ViewGroup>(R.id.root_layer) }
    private val inputWidgetLayout by lazy { view!!.findViewById<InputWidgetLayout>(R.id.input_root) }
    private val patchWidgetLayout by lazy { view!!.findViewById<PatchWidgetLayout>(R.id.patch_widget_root) }
    private val webviewLayout by lazy { view!!.findViewById<WebViewLayout>(R.id.webview_root) }
    private val pickerView by lazy { PickerLayer(context!!) }
    /**
     * Pull-down refresh stays disabled until the page config enables it.
     */
    private val webViewContainer by lazy { view!!.findViewById<SASwipeRefreshLayout>(R.id.swipeRefresh).apply { isEnabled = false } }
    private val loadingView by lazy { view!!.findViewById<LoadingErrorView>(R.id.loading_error) }
    private val devContainer by lazy { view!!.findViewById<FrameLayout>(R.id.app_dev_container) }
    private val vConsoleButton by lazy { view!!.findViewById<VConsoleButton>(R.id.v_console_button) }
    private val forResultHandlerDelegate by lazy { ForResultHandlerDelegate(fragmentManager!!) }

    private val keyboardListener = object : KeyboardListener {
        override fun onKeyboardChanged(keyBoardHeight: Int, isShowing: Boolean, isDeltaHeight: Boolean) {
            // This listener only restores the root layer when the keyboard hides. Raising it is
            // left to TabBarOffsetListener.
            if (!isShowing) {
                //恢复
                mRootLayer.animate().translationY(0f).setDuration(100).start()
            }
        }
    }

    private val tabBarOffsetListener = TabBarOffsetListener()

    // 去掉参数的页面路径
    private val pagePath: String
        get() = pageName.stripQuery() ?: ""

    private fun refreshSwipeState() {
        // The config and the WebView arrive independently. This method is called on both paths and
        // acts only once both are present.
        if (pageConfig != null && mWebView != null) {
            webViewContainer.isEnabled = pageConfig!!.enablePullDownRefresh
            webViewContainer.setOnRefreshListener {
                mWebView?.reload()
            }
        }
    }

    private fun applyBackground(view: View?, config: SAPageConfig?) {
        config ?: return
        view ?: return
        refreshSwipeState()
        val bkColor = config.validBackgroundColor()
        loadingView.setBackgroundColor(bkColor)
        webviewLayout.setBackgroundColor(bkColor)
        webViewContainer.setBackgroundColor(bkColor)
    }

    private fun addWebView(b: SAWebView) {
        SmallAppReporter.recordNode(clientID, "addWV")
        mWebView = b
        refreshSwipeState()
        b.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        webViewContainer.addView(b)
        b.attachHybridContext(this)

        //监听页面跳转，更新跳转的from
        SmallAppRouter.observeJumps()
            .subscribeLogged("app_FromChangeByFront") { (jump, activityHash) ->
                if (jump.id == clientID && !isHidden && activityHash == activity?.hashCode()) {
                    bizReporter?.fromPage = jump.from
                }
            }
            .addTo(subscriptions)

        //通知
        lifecycleSubject.onNext(1)
        val currentState = lifecycle.currentState
        if (currentState == Lifecycle.State.RESUMED && !isHidden) {
            lifecycleSubject.onNext(2)
            bizReporter?.pageStart(pagePath)
            BLog.d(LOG_TAG, "addWebView onResumed onShow")
        }
        b.pageErrorSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeLogged("fragment_subscribe_webview_error") { err ->
                ErrorReporter2.report(err)
                loadingView.showError()
                pageDetector.reportOpenFailure("webView load script fail", err)
                FastHybridManager.openBackupUrl(activity, mAppInfo, mJumpParam)
            }
            .addTo(subscriptions)
        b.setOnRenderLoadedListener {
            // Both pre-draw listeners remove themselves after the first report. The one below also
            // fires when renderLoaded is already true at a later pre-draw pass.
            b.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    SmallAppReporter.recordNode(clientID, "onRender")
                    b.viewTreeObserver.removeOnPreDrawListener(this)
                    pageDetector.reportRenderLoaded(b.packageInfo.configs, mJumpParam.prepared)
                    return true
                }
            })
        }
        b.setFirstScreenDisplayListener { msg ->
            pageDetector.reportRender(b.packageInfo.configs, msg, mJumpParam.prepared)
        }
        b.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                if (b.renderLoaded) {
                    SmallAppReporter.recordNode(clientID, "onPreDraw")
                    b.viewTreeObserver.removeOnPreDrawListener(this)
                    pageDetector.reportRenderLoaded(b.packageInfo.configs, mJumpParam.prepared)
                }
                return true
            }
        })
        patchWidgetLayout.setLinkedWebView(b)
        inputWidgetLayout.setLinkedWebView(b)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SmallAppReporter.recordNode(clientID, "fragCreate")

        pageDetector = PageReporter2(
            mClientID,
            mJumpParam.pagePath,
            if (savedInstanceState != null) SystemClock.elapsedRealtime() else mJumpParam.createTime,
            mJumpParam.originalUrl
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.smallapp_fragment_webview_container, container, false)

        SmallAppReporter.recordNode(clientID, "fragCreatedV")
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FastHybridManager.prepareRuntime(mAppInfo, mJumpParam)

        //调试按钮
        devContainer.post {
            // Posted so that devContainer.height is read after layout.
            if (DebugTool.isDebugEnabled(mAppInfo)) {
                vConsoleButton.visibility = View.VISIBLE
                vConsoleButton.setDebugContainer(this, devContainer.height)
            } else {
                vConsoleButton.visibility = View.GONE
            }
        }
        // The config may arrive off the main thread. It is stored at once, and the view work is
        // posted to the main thread.
        FastHybridManager.loadPageConfig(mAppInfo, mJumpParam.pagePath).subscribeLogged("getPageConfigAsync") {
            pageConfig = it
            MainThread2.postToMainThread {
                applyBackground(view, it)
            }
        }.addTo(subscriptions)
        SmallAppReporter.recordNode(clientID, "FragGetWV")

        FastHybridManager.createWebView<SAWebView>(view.context, mAppInfo, mJumpParam).subscribe({ webView ->
            MainThread2.postToMainThread {
                loadingView.hide()
                addWebView(webView)
            }
        }, { e ->
            ErrorReporter2.report(e)
            loadingView.showError()
            pageDetector.reportOpenFailure("getWebView fail", e)
            FastHybridManager.openBackupUrl(activity, mAppInfo, mJumpParam)
        }).addTo(subscriptions)

        keyboardHeightHacker.showAtView(view)
        keyboardHeightHacker.addListener(keyboardListener)
    }

    /**
     * True only once the WebView is attached to a parent, not merely assigned.
     */
    val hasWebView: Boolean
        get() = mWebView?.parent != null

    /**
     * Unload is signalled only for a page that received a WebView.
     */
    override fun notifyPageUnload() {
        if (mWebView != null) {
            lifecycleSubject.onNext(4)
        }
    }

    override fun onResume() {
        super.onResume()
        if (mWebView != null && !isHidden) {
            lifecycleSubject.onNext(2)
            bizReporter?.pageStart(pagePath)
            BLog.d(LOG_TAG, "onResume onshow $isHidden")
        }
    }

    override fun onPause() {
        super.onPause()
        if (mWebView != null && !isHidden) {
            lifecycleSubject.onNext(3)
            bizReporter?.pageEnd(pagePath)
            BLog.d(LOG_TAG, "onPause onhide $isHidden")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        val currentState = lifecycle.currentState
        if (currentState == Lifecycle.State.RESUMED && mWebView != null) {
            if (hidden) {
                lifecycleSubject.onNext(3)
                bizReporter?.pageEnd(pagePath)
                BLog.d(LOG_TAG, "onHiddenChanged onHide")
            } else {
                lifecycleSubject.onNext(2)
                bizReporter?.pageStart(pagePath)
                BLog.d(LOG_TAG, "onHiddenChanged onShow")
            }
        }

        // Foreground visibility is reported only when not running as a small app.
        if (!HybridEnv.isDemoApp) {
            ForegroundMonitor2.get().setVisible(this, !hidden)
        }
    }

    override fun getRenderId(): String? = mWebView?.renderId

    /**
     * State 5 is emitted before the subject completes, so observers still receive it. After
     * onCompleted, later onNext calls are dropped.
     */
    override fun onDestroyView() {
        mWebView?.also {
            lifecycleSubject.onNext(5)
            pageDetector.reportLaunch(mJumpParam.prepared, it.packageInfo.configs)
        }
        lifecycleSubject.onCompleted()
        // clear() unsubscribes everything but keeps the composite usable. Subscriptions added by a
        // later view are still tracked.
        subscriptions.clear()
        pageDetector.reportPageDrop()

        keyboardHeightHacker.removeListener(keyboardListener)
        keyboardHeightHacker.removeListener(tabBarOffsetListener)
        keyboardHeightHacker.release()

        DebugTool.detachConsole(this)
        super.onDestroyView()
    }

    /**
     * The activity is cast only while isActivityAlive reports it alive. Otherwise this is null.
     */
    override fun getHostActivity(): AppCompatActivity? = if (isHostActivity) activity as AppCompatActivity else null
    override fun isHostActivity() = isActivityAlive(activity)
    override fun getForResultFragment(): Fragment = forResultHandlerDelegate.forResultFragment
    override fun observeResult(requestCode: Int): Observable<ActivityEvent> {
        return forResultHandlerDelegate.observeResult(requestCode)
    }

    override fun observeEvent(requestCode: Int): Observable<PageEvent> {
        return forResultHandlerDelegate.observeEvent(requestCode)
    }

    override fun finishPage() {
        activity?.finish()
    }

    override fun overridePageTransition(enterAnim: Int, exitAnim: Int) {
                activity?.overridePendingTransition(enterAnim, exitAnim)
    }

    override fun getLifecycleObservable(): Observable<Int> = lifecycleSubject.asObservable()
    /**
     * Falls back to 0, the initial state, when the subject has no value.
     */
    override fun getLifecycleState(): Int = lifecycleSubject.value ?: 0

    /**
     * Before the WebView arrives, the name falls back to the jump param's page path.
     */
    override fun getPageName(): String = mWebView?.run { mJumpParam.getLaunchPath(packageInfo.configs) } ?: mJumpParam.pagePath // 获取当前打开的页面名称

    override fun getAppInfo(): AppInfo = mAppInfo
    override fun getClientID(): String = mClientID

    override fun getPackageInfo(): AppPackageInfo? = mWebView?.packageInfo
    /**
     * The widgets are found lazily through view!!. Without a view these getters return null rather
     * than throw.
     */
    override fun getInputWidget(): TextWidget? = if (view == null) null else inputWidgetLayout as TextWidget
    override fun getPatchWidget(): PatchWidget? = if (view == null) null else patchWidgetLayout as PatchWidget

    override fun isPullDownRefreshEnabled(): Boolean = pageConfig?.enablePullDownRefresh == true

    override fun setPullDownRefreshEnabled(enabled: Boolean) {
        MainThread2.postToMainThread {
            webViewContainer.isEnabled = enabled
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Turning refreshing on also reloads the WebView. Turning it off only stops the indicator.
        webViewContainer.runOnMainThread {
            webViewContainer.isRefreshing = refreshing
            if (refreshing) {
                mWebView?.reload()
            }
        }
    }

    override fun scrollWebView(px: Int, duration: Long) {
        MainThread2.postToMainThread {
            mWebView?.scrollToY(px, duration)
        }
    }

    override fun getMoreWidget(): MoreMenuHost? = (activity as? HostActivity)?.moreWidget
    override fun getModal(): ModalView? = (activity as? HostActivity)?.modalView
    override fun getPickerViewLayer(): PickerWidget? = if (view == null) null else pickerView
    override fun getWebViewLayoutView(): WebViewWidget? = if (view == null) null else webviewLayout as WebViewWidget
    override fun setTitle(title: String) {
        (activity as HostActivity?)?.setTitle(title)
    }

    // 记录输入框位置，键盘弹出时据此调整 rootLayer 的位移
    override fun updateTabBarOffsets(bottomOffset: Int, scrollOffset: Int, extraOffset: Int, ignoreScroll: Boolean, keepPosition: Boolean) {
        tabBarOffsetListener.bottomOffset = bottomOffset
        tabBarOffsetListener.scrollOffset = scrollOffset
        tabBarOffsetListener.extraOffset = extraOffset
        tabBarOffsetListener.ignoreScroll = ignoreScroll
        tabBarOffsetListener.keepPosition = keepPosition
        // If the keyboard is already up, the new offsets are applied at once. Otherwise the
        // listener is removed first, so repeated calls never register it twice.
        if (keyboardHeightHacker.isKeyboardShowing()) {
            tabBarOffsetListener.onKeyboardChanged(keyboardHeightHacker.getKeyboardHeight(), true, false)
        } else {
            //监听输入法
            keyboardHeightHacker.removeListener(tabBarOffsetListener)
            keyboardHeightHacker.addListener(tabBarOffsetListener)
        }
    }

    override fun removeTabBarListener() {
        keyboardHeightHacker.removeListener(tabBarOffsetListener)
    }

    override fun getDevContainerView() = if (view == null) null else devContainer
    override fun getToolbarHost() = (hostActivity as? ToolbarHost)?.toolbarManager

    override fun getPageParams(): Bundle {
        return PageReporter.buildBundle(bizReporter?.fromPage, mJumpParam,
                "page", pagePath,
                "url", mJumpParam.originalUrl,
                "referrerInfo", JSON.toJSONString(mJumpParam.referrerInfo))
    }

    fun getPageViewEventId(): String {
        return "mall.miniapp-window.0.0.pv"
    }

    override fun isTrackable() = PageTrackUtils.isTrackable(this)

    private inner class TabBarOffsetListener(
        var bottomOffset: Int = 0,
        var scrollOffset: Int = 0,
        var extraOffset: Int = 0,
        var ignoreScroll: Boolean = true,
        var keepPosition: Boolean = false
    ) : KeyboardListener {
        private val bottomTabBarHeight by lazy {
            resources.getDimensionPixelSize(R.dimen.small_app_tab_bar_bottom_height)
        }

        override fun onKeyboardChanged(keyBoardHeight: Int, isShowing: Boolean, isDeltaHeight: Boolean) {
            mWebView?.let {
                val wh = it.height
                var kh = keyBoardHeight
                // A zero height carries no overlap to compute. The root is left as it is and is
                // restored by keyboardListener on hide.
                if (kh == 0) return
                /*判断是否集成bottomTabBar*/
                pageConfig?.let { page ->
                    if (page.inTab && activity is TabPageContainer) {
                        // Only tab pages whose tab bar key matches SATabBar have the bottom tab
                        // bar height taken off the keyboard height before the offset is computed.
                        if ((activity as TabPageContainer).isTabPage() && (activity as TabPageContainer).getTabBarKey() == SATabBar.CREATOR.key()) {
                            kh -= bottomTabBarHeight
                        }
                    }
                }
                val fixedOffsetY = if (keepPosition) 0 else it.webViewScrollY
                // Vertical position of the input inside the WebView, in px. Scroll is ignored when
                // keepPosition is set. Example: bottomOffset 900, scrollY 300, scrollOffset 0,
                // extraOffset 40 gives diff 640.
                val diff = bottomOffset - fixedOffsetY + scrollOffset + extraOffset
                // The input lies at or below the WebView's bottom edge. The page is scrolled only
                // when ignoreScroll is set, and the root is raised by the full keyboard height.
                if (diff >= wh) {
                    if (ignoreScroll) {
                        // Clamps the scroll so it never goes past the content height minus the
                        // view height.
                        if (diff > it.webContentHeight) {
                            it.scrollBy(0, it.webContentHeight - wh)
                        } else {
                            it.scrollBy(0, diff - wh)
                        }
                    }
                    mRootLayer.animate().translationY((-kh).toFloat()).setDuration(100).start()
                } else {
                    // Overlap between the keyboard and the space left under the input. With wh
                    // 1000, diff 640 and kh 500, the space is 360 and the root shifts up 140. A
                    // negative result means the keyboard clears the input, so nothing moves.
                    val count = kh - (wh - diff)
                    if (count >= 0) {
                        mRootLayer.animate().translationY((-count).toFloat()).setDuration(100).start()
                    }
                }
            }
        }
    }

    companion object {
        private const val LOG_TAG = "SmallAppPageFragment"
    }
}
