/*
 * Hosts a hybrid web page inside the container activity. It reads the launch arguments to choose
 * the page address and builds a HybridWebView with a chrome client and a page client. The address
 * is assigned through the `url` property, whose setter attaches the JS bridge before the first
 * load. The clients drive the toolbar title and the progress bar. File chooser requests go out
 * through the host activity, and their results come back on an Rx stream from HybridContext.
 * onDestroy cancels any pending chooser wait, detaches and destroys the web view, and clears
 * `url`.
 */
package com.bilibili.lib.fasthybrid.biz.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.annotation.Keep
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import app.player.ActivityHost
import app.player.ErrorReporter2
import app.player.ForegroundMonitor2
import app.player.HybridRuntime
import app.player.PageTrackUtils
import app.player.TrackablePage
import com.alibaba.fastjson.JSONObject
import com.bilibili.lib.fasthybrid.AppResources
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.biz.CommContainerActivity
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.isActivityAlive
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.bilibili.magicasakura.widgets.TintProgressBar
import com.bilibili.opd.app.bizcommon.hybridruntime.web.HybridWebActivity
import com.bilibili.opd.app.bizcommon.hybridruntime.web.HybridWebView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

class SmallAppWebFragment : Fragment(), TrackablePage {
    companion object {
        /**
         * Runs once when the class is first loaded. It registers the "biliapp" runtime before
         * onViewCreated builds a HybridWebView with that same name, and debug mode follows the
         * test channel.
         */
        init {
            HybridRuntime.register(
                "biliapp",
                HybridRuntime.Builder()
                    .setDebug(HybridEnv.isTestChannel)
            )
        }
    }

    private var webView: HybridWebView? = null
    private var chromeClient: ChromeClientImpl? = null
    /**
     * The setter has three paths. Null only clears the value. The first non-null value attaches
     * the bridge and then loads through `webView!!`, so the web view must already exist. A later
     * value loads only if it differs, so assigning the same address twice does not reload. Because
     * onDestroy resets the value to null, the next assignment would attach the bridge again.
     */
    private var url: String? = null
        set(value) {
            val oldValue = field
            if (value == null) {
                field = value
                return
            }
            // 第一次设置就加载
            if (oldValue == null) {
                field = value
                setupBridge()
                webView!!.loadUrl(value)
            } else {
                if (oldValue != value) {
                    field = value
                    webView?.loadUrl(value)
                }
            }
        }

    /**
     * Like the other argument-backed properties below, this reads `arguments!!` on first access,
     * so it fails if the fragment was created without arguments.
     */
    private val clientId by lazy { arguments!!.getString(CommContainerActivity.clientIdKey) }
    private val from by lazy {
        // Any exception while parsing is reported and replaced by an empty string. A URI that
        // simply lacks `_biliFrom` yields null instead.
        try {
            Uri.parse(arguments!!.getString("route_uri_actual")).getQueryParameter("_biliFrom")
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            ""
        }
    }
    private val vAppID by lazy { arguments!!.getString(CommContainerActivity.vAppIdKey) }
    private val routeUriActual by lazy { arguments!!.getString("route_uri_actual") }

    /**
     * Each of these view lookups runs once and is then cached. They need `view` to be non-null, so
     * they are only usable after onCreateView has returned a view.
     */
    private val webViewContainer by lazy { view!!.findViewById<FrameLayout>(AppResources.id.web_container) }
    private val progressBar by lazy { view!!.findViewById<TintProgressBar>(AppResources.id.webView_progress) }
    private val btnBack by lazy { view!!.findViewById<View>(AppResources.id.back_icon) }
    private val tvTitle by lazy { view!!.findViewById<TextView>(AppResources.id.toolbar_title) }
    private val refresh by lazy { view!!.findViewById<Button>(AppResources.id.refresh) }
    private val toolBar by lazy { view!!.findViewById<View>(AppResources.id.toolbar) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources.layout.small_app_web_layout, container, false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Type 0 builds an info page address from clientId, and type 1 uses the routed URI. Any
        // other type finishes the activity and returns before a web view exists, so the url setter
        // never runs.
        val webType = arguments!!.getInt("webtype")

        val url = when (webType) {
            0 -> {
                "https://mall.shop.example/miniapp/${clientId}/info"
            }
            1 -> {
                if (clientId.isNotEmpty()) {
                    routeUriActual
                } else {
                    routeUriActual
                }
            }
            else -> {
                activity?.finish()
                return
            }
        }

        // 参数 noTitleBar=1 时隐藏导航栏
        if (Uri.parse(url).getQueryParameter("noTitleBar") == "1") {
            toolBar.visibility = View.GONE
        }

        webView = HybridWebView(context, "biliapp").apply {
            // The host activity must implement HybridContext, or this cast throws. The client is
            // also stored in a field so that onDestroy can cancel its pending chooser
            // subscription.
            webChromeClient = ChromeClientImpl(activity as HybridContext).also { chromeClient = it }
            webViewClient = ProgressWebViewClient()
            settings.apply {
                javaScriptEnabled = true
            }
            // WebView.setWebContentsDebuggingEnabled exists from API 19. Here it is switched on
            // only for test-channel or debug builds.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(HybridEnv.isTestChannel || HybridEnv.isDebugApp)
            }
        }
        // This assignment goes through the setter: it attaches the bridge and starts loading.
        // Index 0 places the web view beneath any other children of the container.
        this.url = url
        webViewContainer.addView(webView, 0)

        btnBack.setOnClickListener { activity?.finish() }
        refresh.visibility = View.GONE
    }

    private fun setupBridge() {
        webView!!.attach(HybridBridge())
    }


    /**
     * Reports the page as foreground while it is shown and background while hidden. The demo app
     * skips this tracking.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!HybridEnv.isDemoApp) {
            ForegroundMonitor2.getInstance().track(this, !hidden)
        }
    }

    /**
     * The order of teardown matters. The chooser subscription is cancelled first so a late result
     * cannot reach a dead page. The view is removed from its parent before destroy(), and the null
     * assignment to `url` takes the setter's no-load path.
     */
    override fun onDestroy() {
        super.onDestroy()
        chromeClient?.destroy()
        chromeClient = null
        webView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        webView = null
        url = null
    }

    override fun getPageParams(): Bundle {
        return Bundle().apply {
            // Only the official id, the virtual app id and the build type from the parsed client
            // id go into the bundle. `url` is null once the fragment has been destroyed.
            val (appId, vAppId, appIdOfficial, buildType) = HybridEnv.AppIdUtils.parseClientId(clientId)

            putString("appid", appIdOfficial)
            putString("vappid", vAppId)
            putString("buildtype", buildType)
            putString("from", from)
            putString("url", url)
        }
    }

    override fun getPageName(): String {
        return "mall.window-h5.0.0.pv"
    }

    override fun isTrackable(): Boolean {
        return PageTrackUtils.isTrackable(this)
    }

    inner class ChromeClientImpl(
        val hybridContext: HybridContext
    ) : WebChromeClient() {

        private var subscription: Subscription? = null

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // A null or empty title leaves the previous title and its visibility unchanged.
            if (title != null && title.isNotEmpty()) {
                tvTitle.visibility = View.VISIBLE
                tvTitle.text = title
            }
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // The animated setProgress overload exists only from Android N. Older versions jump
            // straight to the new value.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                progressBar.setProgress(newProgress, true)
            } else {
                progressBar.setProgress(newProgress)
            }
        }

        @Keep
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String) {
            // Only accept types containing "image" open a chooser. Every other type is answered at
            // once with null so the page is not left waiting for a file.
            if (acceptType?.contains("image") == true) {
                val chooserIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "image/*"
                }
                val intent = Intent.createChooser(chooserIntent, "选择文件")
                intentToFileChooser(intent) {
                    uploadMsg.onReceiveValue(it?.data)
                }
            } else {
                uploadMsg.onReceiveValue(null)
            }
        }

        override fun onShowFileChooser(
            webView: WebView, filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Multiple selection is requested only when the page asked for MODE_OPEN_MULTIPLE. The
            // return value tells the WebView whether its callback will be answered.
            val intent = fileChooserParams.createIntent().apply {
                putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
            }
            return intentToFileChooser(intent) { data ->
                var results: Array<Uri>? = null
                if (data != null) {
                    val dataString = data.dataString
                    val clipData = data.clipData
                    // When ClipData is present it holds the selections, for example three picked
                    // images give an array of three URIs. Otherwise a single data string gives a
                    // one-element array. A cancelled pick leaves the result null.
                    if (clipData != null) {
                        results = Array(clipData.itemCount) { i ->
                            val item = clipData.getItemAt(i)
                            item.uri
                        }
                    } else if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    }
                }
                filePathCallback.onReceiveValue(results)
            }
        }


        /**
         * Marks this fragment's chooser launches so that observeResult delivers only their
         * results.
         */
        private val requestCode = 9845

        /**
         * Any earlier wait is cancelled first, so only the latest chooser receives a result. The
         * method then starts the chooser and takes the first matching result on the main thread.
         * RESULT_OK with an intent is passed on, and anything else is passed on as null. If an
         * exception occurs, it is reported, the method returns false, and the callback is never
         * invoked.
         */
        private fun intentToFileChooser(intent: Intent, uploadMsg: (Intent?) -> Unit): Boolean {
            try {
                subscription?.unsubscribe()
                return if (hybridContext != null) {
                    hybridContext.hostActivity.startActivityForResult(intent, requestCode)
                    subscription = hybridContext.observeResult(requestCode)
                        .take(1)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeLogged("fileChooser") { (resultCode, intent) ->
                            if (intent != null && resultCode == Activity.RESULT_OK) {
                                uploadMsg(intent)
                            } else {
                                uploadMsg(null)
                            }
                        }
                    true
                } else {
                    false
                }
            } catch (e: Exception) {
                ErrorReporter2.report(e)
                SmallAppReporter.reportEvent("callNative", "fileChooser", null, e.message)
            }
            return false
        }

        /**
         * Called from the fragment's onDestroy. It ends any chooser result wait that is still
         * outstanding.
         */
        fun destroy() {
            subscription?.unsubscribe()
        }
    }

    /**
     * Shows the progress bar while a page is loading and hides it once that page reports it has
     * finished.
     */
    inner class ProgressWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            progressBar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            progressBar.visibility = View.GONE
        }
    }


    /**
     * Adapts this fragment to the HybridWebActivity interface that the web view's bridge expects.
     * The host activity comes from the fragment. getCurrentUri mirrors the `url` field and falls
     * back to Uri.EMPTY. openUri always loads into the same web view whatever `replace` says, and
     * the bridge counts as detached once the activity is no longer alive.
     */
    private inner class HybridBridge : HybridWebActivity(context) {
        override fun getArguments2(): Any = getHostActivity()

        override fun addLifecycleListener(listener: ActivityHost.ActivityListener?) {
        }

        override fun getExtraInfoContainerInfo(): JSONObject = JSONObject()

        override fun setResult2(resultCode: Int, data: Intent?) {
        }

        override fun setTitle(title: CharSequence?) {
            tvTitle.text = title
        }

        override fun invokeCallback(vararg arguments: Any?) {
        }

        override fun removeLifecycleListener(listener: ActivityHost.ActivityListener?) {
        }

        override fun startActivityForResult2(intent: Intent?, requestCode: Int) {
        }

        override fun getCurrentUri(): Uri {
            return if (url == null) Uri.EMPTY else Uri.parse(url)
        }

        override fun isDetached(): Boolean {
            return !getHostActivity().isActivityAlive
        }

        override fun dismiss() {
        }

        override fun getHostActivity(): AppCompatActivity {
            return this@SmallAppWebFragment.activity as AppCompatActivity
        }

        override fun openUri(uri: Uri, replace: Boolean) {
            this@SmallAppWebFragment.webView?.loadUrl(uri.toString())
        }

    }

}
