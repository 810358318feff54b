/*
 * Hosts a hybrid web view widget inside a frame layout and connects it to the mini-app container.
 * attach inflates the progress bar layout and builds the web view. It wires page-load, error and
 * JavaScript bridge callbacks, which report events as JSON objects through the supplied event
 * callback; detach tears all of this down. Setting src loads a URL only if it matches the app's
 * business regexes and otherwise shows a fail page. Host activity lifecycle events are forwarded
 * to whatever listener the web view registers through the inner host adapter, which is attached on
 * the first non-null src, so attach must run before src is set.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.webview

import android.app.Activity
import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import app.player.ActivityHost
import app.player.HybridRuntime

import com.alibaba.fastjson.JSONObject
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.uimodule.bean.WebViewOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import com.bilibili.lib.fasthybrid.utils.callFunction
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.fasthybrid.utils.isActivityAlive
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.opd.app.bizcommon.hybridruntime.web.HybridWebActivity
import com.bilibili.opd.app.bizcommon.hybridruntime.web.HybridWebView

import tv.danmaku.android.log.BLog

/**
 * The context must be an AppCompatActivity, because init, attach, detach and the lifecycle
 * forwarding all cast it and would throw a ClassCastException otherwise.
 */
class WebViewLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) :
    FrameLayout(context, attributeSet), WebViewController {

    private var webView: HybridWebView? = null
    private var progressBar: ProgressBar? = null
    private var failView: View? = null
    private var widgetAction: WidgetAction<WebViewOption>? = null
    private var hybridContext: HybridContext? = null
    private var eventCallback: ((Any) -> Unit)? = null
    private var appInfo: AppInfo? = null
    /**
     * Set by the host adapter's addLifecycleListener and cleared by removeLifecycleListener; while
     * it is null, lifecycle events are simply dropped.
     */
    private var hostListener: ActivityHost.ActivityListener? = null

    /**
     * Forwards each activity lifecycle event to hostListener, passing a null saved-state bundle on
     * create; any other event is ignored.
     */
    private val lifecycleObserver =
        GenericLifecycleObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> hostListener?.onActivityCreated(context as AppCompatActivity, null)
                Lifecycle.Event.ON_START -> hostListener?.onActivityStarted(context as AppCompatActivity)
                Lifecycle.Event.ON_RESUME -> hostListener?.onActivityResumed(context as AppCompatActivity)
                Lifecycle.Event.ON_PAUSE -> hostListener?.onActivityPaused(context as AppCompatActivity)
                Lifecycle.Event.ON_STOP -> hostListener?.onActivityStopped(context as AppCompatActivity)
                Lifecycle.Event.ON_DESTROY -> hostListener?.onActivityDestroyed(context as AppCompatActivity)

                else -> Unit
            }
        }

    /**
     * Registered for the lifetime of the view and removed in onDetachedFromWindow.
     */
    init {
        (context as AppCompatActivity).lifecycle.addObserver(lifecycleObserver)
    }

    /**
     * Setting null only clears the value, which detach relies on. The first non-null value also
     * attaches the host adapter before loading. Later values act only when they differ, so
     * reassigning the same URL does nothing. A URL that fails the regex check shows the fail page
     * and leaves the web view's previous page underneath.
     */
    override var src: String? = null
        set(value) {
            if (value == null) {
                field = value
            } else {
                if (field == null) {
                    field = value
                    registerHostAdapter()
                    if (AppInfo.matchesAnyRegex(appInfo?.business, value)) {
                        // Throws if src is set before attach has created the web view.
                        webView!!.loadUrl(value)
                    } else {
                        showFailPage(value)
                    }
                } else if (field != value) {
                    field = value
                    if (AppInfo.matchesAnyRegex(appInfo?.business, value)) {
                        // Hides a fail page left by an earlier rejected URL so that the newly
                        // loaded page is visible.
                        failView?.visibility = View.GONE
                        webView?.requestFocus()
                        webView?.loadUrl(value)
                    } else {
                        showFailPage(value)
                    }
                }
            }
        }

    /**
     * Adjust-resize lets the soft keyboard shrink the layout for web inputs; detach restores
     * adjust-nothing.
     */
    override fun attach(
        action: WidgetAction<WebViewOption>,
        hybridContext: HybridContext,
        packageInfo: AppPackageInfo,
        eventCallback: ((Any) -> Unit)
    ) {
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        visibility = View.VISIBLE
        widgetAction = action
        this.hybridContext = hybridContext
        this.eventCallback = eventCallback
        this.appInfo = packageInfo.appInfo
        // The inflated layout must contain progress_bar, because createWebView asserts it is
        // non-null.
        LayoutInflater.from(context).inflate(R.layout.small_app_widget_progressbar_webview, this, true)
        progressBar = findViewById(R.id.progress_bar)
        createWebView(packageInfo)
    }

    /**
     * True only between attach and detach.
     */
    override fun isAttached(): Boolean = webView != null

    /**
     * Depends on attach having already set hybridContext and progressBar, both of which are
     * asserted non-null here.
     */
    private fun createWebView(info: AppPackageInfo) {
        webView = HybridWebView(context, "miniapp").apply {
            // Consumes BACK only on key-up, for app type 2, when the page has history and no fail
            // page is visible, and then goes back one page. For example, with a visible fail page
            // the key is not consumed even if history exists, so it propagates to the activity.
            setOnKeyListener { webView, keyCode, event ->
                val canGoBack = webView as WebView
                val consume = event.action == KeyEvent.ACTION_UP &&
                    keyCode == KeyEvent.KEYCODE_BACK &&
                    this@WebViewLayout.hybridContext?.getAppInfo()?.type == 2 &&
                    canGoBack.canGoBack() &&
                    (failView == null || failView!!.visibility != View.VISIBLE)
                if (consume) {
                    canGoBack.goBack()
                }
                consume
            }
            isFocusableInTouchMode = true
            isFocusable = true
            requestFocus()
            val hybridContext = this@WebViewLayout.hybridContext!!
            webChromeClient = ChromeClient(this, progressBar!!, hybridContext)
            val progressBar = progressBar!!
            // blockDetector returns true to block a navigation whose URL fails the regex check;
            // the fail page is shown through the main-thread helper because it touches views.
            webViewClient = PageLoadClient(progressBar,
                blockDetector = {
                    if (AppInfo.matchesAnyRegex(appInfo?.business, it)) {
                        false
                    } else {
                        MainThread2.runOnMainThreadOrPost { showFailPage(it) }
                        true
                    }
                },
                onError = { _src, _code, _desc ->
                    widgetAction?.let {
                        eventCallback?.invoke(
                            buildJsonObject {
                                put("type", it.type)
                                put("name", it.name)
                                put("id", it.id)
                                put("event", buildJsonObject {
                                    put("type", "error")
                                    put("detail", buildJsonObject {
                                        put("src", _src)
                                        put("code", _code)
                                        put("desc", _desc)
                                    })
                                })
                            }
                        )
                    }
                },
                onLoad = {
                    widgetAction?.let {
                        eventCallback?.invoke(
                            buildJsonObject {
                                put("type", it.type)
                                put("name", it.name)
                                put("id", it.id)
                                put("event", buildJsonObject {
                                    put("type", "load")
                                    put("detail", buildJsonObject { put("src", src) })
                                })
                            }
                        )
                    }
                }
            )

            // Exposed to page JavaScript as __SmallApp. The page handler returns true only for
            // postMessage and iframeSrc, and false for other API names or after detach.
            val callback = NativeBridge2(
                info,
                hybridContext as HybridContext,
                appPageCallHandler = { apiName, _, data ->
                    val action = widgetAction
                    val cb = eventCallback
                    if (action != null && cb != null) {
                        when (apiName) {
                            "postMessage" -> {
                                cb.invoke(
                                    buildJsonObject {
                                        put("type", action.type)
                                        put("name", action.name)
                                        put("id", action.id)
                                        put("event", buildJsonObject {
                                            put("type", "message")
                                            // The page's data object is passed through unchanged
                                            // as the event detail.
                                            put("detail", data)
                                        })
                                    }
                                )
                                true
                            }

                            "iframeSrc" -> {
                                val _src = data.optString("src") ?: ""
                                BLog.d("fastHybrid", "iframe src changed $_src")
                                // A frame URL that fails the regex check replaces the view with
                                // the fail page, yet the call is still reported as handled.
                                if (!AppInfo.matchesAnyRegex(appInfo?.business, _src)) {
                                    MainThread2.runOnMainThreadOrPost { showFailPage(_src) }
                                }
                                true
                            }

                            else -> false
                        }
                    } else {
                        false
                    }
                },
                webviewCallHandler = { data, id ->
                    webView?.let {
                        it.callFunction("bl", "invokeCallback", null, data, id)
                    }
                }
            )
            this.addJavascriptInterface(callback, "__SmallApp")
        }
        // Index 0 keeps the web view below the progress bar and any fail page added later.
        addView(webView, 0)
    }

    /**
     * Undoes attach. Clearing src last means a later attach followed by a src assignment takes the
     * first-load path again, which re-attaches the host adapter.
     */
    override fun detach() {
        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        removeAllViews()
        visibility = View.GONE
        webView?.destroy()
        webView = null
        failView = null
        progressBar = null
        appInfo = null
        hybridContext = null
        eventCallback = null
        widgetAction = null
        src = null
    }

    private fun registerHostAdapter() {
        webView!!.attach(WebViewHost())
    }

    /**
     * Removing the observer here stops lifecycle forwarding once the view leaves the window,
     * before the widget is torn down.
     */
    override fun onDetachedFromWindow() {
        (context as AppCompatActivity).lifecycle.removeObserver(lifecycleObserver)
        detach()
        super.onDetachedFromWindow()
    }

    /**
     * Does nothing while appInfo is null, that is, before attach or after detach. The fail view is
     * inflated once, added above the web view and reused; each call refreshes the logo, the title
     * with the app name and the description with the rejected link.
     */
    private fun showFailPage(link: String) {
        appInfo?.let {
            if (failView == null) {
                failView = LayoutInflater.from(context)
                    .inflate(R.layout.small_app_widget_fail_webview, this, false).also {
                        addView(it)
                    }
            }
            val info = it
            failView?.let {
                val logo = it.findViewById<ScalableImageView>(R.id.logo)
                val title = it.findViewById<TextView>(R.id.title)
                val desc = it.findViewById<TextView>(R.id.desc)
                ImageLoader.getInstance().loadImage(info.logo, logo)
                title.text = it.resources.getString(R.string.small_app_web_view_cant_open, info.name)
                desc.text = it.resources.getString(R.string.small_app_web_view_unsupported_link, link)
                it.visibility = View.VISIBLE
                it.requestFocus()
            }
        }
    }

    /**
     * Lets HybridWebView treat this widget as its hosting page. Lifecycle registration goes into
     * hostListener, activity lookups return the layout's activity, and navigation passes through
     * the same regex gate. dismiss, setResult2 and invokeCallback do nothing.
     */
    private inner class WebViewHost : HybridWebActivity(context) {

        override fun addLifecycleListener(listener: ActivityHost.ActivityListener) {
            this@WebViewLayout.hostListener = listener
        }

        override fun getHostActivity(): AppCompatActivity {
            return this@WebViewLayout.context as AppCompatActivity
        }

        override fun dismiss() {
        }

        override fun setResult2(resultCode: Int, intent: Intent?) {
        }

        /**
         * Starts the activity from the container's host activity, then takes only the first result
         * for this requestCode and replays it to hostListener. Only the extras are copied into a
         * fresh Intent, so the result's data URI and action are lost. This does nothing after
         * detach.
         */
        override fun startActivityForResult2(intent: Intent?, requestCode: Int) {
            hybridContext?.run {
                hostActivity.startActivityForResult(intent, requestCode)
                observeResult(requestCode).take(1).subscribeLogged("webview_compo_onResult") { result ->
                    this@WebViewLayout.hostListener?.onActivityResult(
                        this@WebViewLayout.context as AppCompatActivity,
                        result.requestCode,
                        result.resultCode, Intent().also { intent ->
                            result.data?.extras?.let { intent.putExtras(it) }
                        }
                    )
                }
            }
        }

        override fun invokeCallback(vararg parameters: Any?) {
        }

        override fun removeLifecycleListener(listener: ActivityHost.ActivityListener?) {
            this@WebViewLayout.hostListener = null
        }

        override fun isDetached(): Boolean {
            // The web view counts as detached once the host activity is no longer alive.
            return !getHostActivity().isActivityAlive
        }

        /**
         * Falls back to Uri.EMPTY while no src is set.
         */
        override fun getCurrentUri(): Uri = this@WebViewLayout.src?.let { Uri.parse(it) } ?: Uri.EMPTY

        override fun getArguments2(): Any = getHostActivity()

        /**
         * Loads directly without updating src, so getCurrentUri and the load event keep reporting
         * the earlier src.
         */
        override fun openUri(uri: Uri, isReplaceLastPage: Boolean) {
            val link = uri.toString()
            if (AppInfo.matchesAnyRegex(appInfo?.business, link)) {
                webView?.loadUrl(link)
            } else {
                MainThread2.runOnMainThreadOrPost { showFailPage(link) }
            }
        }

        override fun setTitle(titleRes: CharSequence?) {
            // Null titles are ignored; others are passed to the container as plain strings.
            titleRes?.run {
                hybridContext?.setTitle(this.toString())
            }
        }

        override fun getExtraInfoContainerInfo(): JSONObject = JSONObject()
    }

    /**
     * Registers the "miniapp" runtime once, when the class is first loaded, under the same name
     * that createWebView passes to HybridWebView; debug mode follows the test channel flag.
     */
    companion object {
        init {
            HybridRuntime.register(
                "miniapp", HybridRuntime.Builder()
                    .setDebug(HybridEnv.isTestChannel)
            )
        }
    }
}
