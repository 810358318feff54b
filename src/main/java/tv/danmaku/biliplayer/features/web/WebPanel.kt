/*
 * WebPanel shows a web page inside the player using one of two inflated layouts, vertical and
 * landscape, each kept in its own WebPanelState, with currentPanel pointing at whichever was last
 * inflated. inflateView must run before loadUrl, because loadUrl and the other methods act only on
 * currentPanel. On the first load for a state, loadUrl builds that state's web helper, clients and
 * JS bridge, then loads the page. WebClient callbacks switch between the error group and the web
 * view through showErrorPanel and showWebView, and the errorShown flag keeps the error visible
 * once it is set. release tears down both cached states.
 */
package tv.danmaku.biliplayer.features.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.player.AuthCallHandler
import app.player.GlobalCallHandler
import app.player.JsBridgeCallHandler
import app.player.LegacyJsBridge
import app.player.LegacyOfflineLoadUrlHandler
import app.player.PvInfo
import app.R
import app.player.ShareContentHandler
import com.alibaba.fastjson.JSONObject
import com.bilibili.api.BiliConfig
import com.bilibili.app.comm.hybrid.BiliWebView
import com.bilibili.app.comm.hybrid.WebViewWrapper
import com.bilibili.app.comm.bh.interfaces.InterceptedResponse
import com.bilibili.app.comm.bh.interfaces.WebRequest
import com.bilibili.app.comm.bh.interfaces.WebResourceError2
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2
import com.bilibili.common.webview.js.JsBridgeModuleV2
import com.bilibili.lib.biliweb.LoginFallbackCallback
import com.bilibili.lib.biliweb.MainsiteContainerCallbackV2
import com.bilibili.lib.biliweb.UriLoginRouteCallback
import com.bilibili.lib.biliweb.WebContainer
import com.bilibili.lib.biliweb.WebContainerHelper
import com.bilibili.lib.biliweb.WebViewHelper

/**
 * The adapter is handed on to the bridge's global callback and to the video switcher used by the
 * "ugcvideo" module.
 */
class WebPanel(private val adapter: WebViewAdapter,
               val activity: Activity) : WebContainer {
    override fun invokeCallback(vararg params: Any?) {

    }

    class ChromeClient(holder: WebViewHelper,
                       private val panel: WebPanel) : WebViewHelper.BaseChromeClient(holder) {
        override fun handleIntent(intent: Intent?) {
        }

        override fun handleUri(uri: Uri?) {}
    }

    /**
     * Each override calls super first, so the helper's own handling runs before the panel's
     * visibility changes. Request errors and received errors both switch the panel to the error
     * group.
     */
    class WebClient(holder: WebViewHelper,
                    private val panel: WebPanel) : WebViewHelper.BaseWebViewClient(holder) {
        override fun interceptUrl(view: BiliWebView?, uri: String?): Boolean {
            return false
        }

        override fun onLoadUri(uri: Uri?) {
        }

        override fun onReceivedRequestError(view: BiliWebView?, request: WebRequest?, error: WebResourceError2?) {
            super.onReceivedRequestError(view, request, error)
            panel.showErrorPanel(true)
        }

        override fun onReceivedError(view: BiliWebView?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            panel.showErrorPanel(true)
        }

        /**
         * showWebView refuses to reveal the page while errorShown is set, and loadUrl clears that
         * flag before loading, so a fresh load becomes visible once the page starts.
         */
        override fun onPageStarted(view: BiliWebView?, url: String?) {
            super.onPageStarted(view, url)
            panel.showWebView()
        }

        override fun onReceivedResponse(view: BiliWebView?, request: WebRequest?, response: InterceptedResponse?) {
            super.onReceivedResponse(view, request, response)
            panel.showErrorPanel(true)
        }
    }

    /**
     * Holds one orientation's state. inflateView fills in the views, and setupWebView fills in
     * webHelper and bridge. Here loading means that setupWebView has already run for this state;
     * it is set to true once and never reset.
     */
    class WebPanelState {
        var bridge: LegacyJsBridge? = null
        var url: String? = null
        var errorShown = false
        var webHelper: WebViewHelper? = null
        var loading = false
        var container: View? = null
        var webView: BiliWebView? = null
        var errorGroup: View? = null
        var progressBar: ProgressBar? = null
        var errorText: TextView? = null
    }

    /**
     * Both states are cached across orientation switches, so each layout is inflated only once,
     * and currentPanel refers to one of them.
     */
    private var verticalPanel: WebPanelState? = null
    private var landscapePanel: WebPanelState? = null
    private var currentPanel: WebPanelState? = null


    /**
     * Needs currentPanel with a web view, and returns quietly otherwise. The helper drives the
     * state's progress bar and starts from Uri.EMPTY with the build number and debugging off. The
     * JS bridge is created only when the host is an AppCompatActivity; for any other activity the
     * state has clients but no bridge.
     */
    private fun setupWebView() {
        val webView = currentPanel?.webView ?: return
        val hostActivity = activity
        currentPanel?.webHelper = WebViewHelper(webView, currentPanel?.progressBar)
        currentPanel?.webHelper?.apply {
            init(Uri.EMPTY, BiliConfig.getBuildNumber(), false)
            setupWebSettings()
            setDebugEnabled(false)
        }
        // The helper was assigned just above, and the early return guarantees currentPanel is set,
        // so it is non-null here.
        val wHelper = currentPanel?.webHelper!!

        webView.run {
            setWebChromeClient(ChromeClient(wHelper, this@WebPanel))
            setWebViewClient(WebClient(wHelper, this@WebPanel))
            if (hostActivity is AppCompatActivity) {
                currentPanel?.apply {
                    // The global handler gets its extra info from getExtraInfoContainerInfo, which
                    // returns an empty JSON object. The login-route and login-fallback results are
                    // both passed to openUri.
                    bridge = LegacyJsBridge.LegacyBuilder(webView)
                            .setGlobalHandler(GlobalCallHandler.GlobalHandlerFactory(WebContainerCallback(activity,
                                    adapter,
                                    object : MainsiteContainerCallbackV2.ExtraInfoSupplierV2 {
                                        override fun provide(): JSONObject {
                                            return getExtraInfoContainerInfo()
                                        }
                                    })))
                            .setAbilityHandler(JsBridgeCallHandler.HandlerFactory(UriLoginRouteCallback(hostActivity,
                                    object : UriLoginRouteCallback.OnUriResultListener {
                                        override fun onResult(context: Uri?, success: Boolean) {
                                            openUri(context, success)
                                        }
                                    })))
                            .setAuthHandler(AuthCallHandler.AuthHandlerFactory(LoginFallbackCallback(hostActivity,
                                    object : LoginFallbackCallback.OnFallbackResultListener {
                                        override fun onResult(context: Uri?, success: Boolean) {
                                            openUri(context, success)
                                        }
                                    })))
                            .setShareHandler(ShareContentHandler.ShareContentHandlerFactory(ActivityGuard(hostActivity)))
                            .setOfflineHandler(LegacyOfflineLoadUrlHandler.LegacyOfflineHandlerFactory())
                            .build()
                }
                // The factory creates a new UgcVideoJsBridgeHandler, wrapping a new
                // WebVideoSwitcher, each time the bridge asks for the module.
                currentPanel?.bridge?.registerHandler("ugcvideo", object : JsBridgeModuleFactoryV2 {
                    override fun createModule(): JsBridgeModuleV2 {
                        return UgcVideoJsBridgeHandler(WebVideoSwitcher(adapter, hostActivity))
                    }
                })
            }

        }
        // Once this is set, later loadUrl calls on the same state skip setup and reuse its helper
        // and bridge.
        currentPanel?.loading = true
    }

    override fun getExtraInfoContainerInfo(): JSONObject {
        return JSONObject()
    }

    override fun openUri(context: Uri?, newTask: Boolean) {

    }

    /**
     * Passes the page-view info to WebContainerHelper, with this panel as the container.
     */
    override fun handleMessage(pvInfo: PvInfo?) {
        WebContainerHelper.dispatchEvent(this, pvInfo)
    }

    override fun dismiss() {

    }

    /**
     * Clearing the error first resets errorShown, so onPageStarted can reveal the new page. The
     * URL is stored so the error text can retry it. If inflateView has never run, currentPanel is
     * null and nothing loads.
     */
    public fun loadUrl(url: String) {
        showErrorPanel(false)
        if (currentPanel == null || !currentPanel!!.loading) {
            setupWebView()
        }
        currentPanel?.url = url
        currentPanel?.webView?.loadUrl(url)
    }

    /**
     * Reuses the cached state for this orientation and inflates the layout only when none exists
     * yet. Either way it returns that state's container.
     */
    fun inflateView(isVertical: Boolean): View {
        currentPanel = if (isVertical) verticalPanel else landscapePanel
        if (currentPanel == null) {
            currentPanel = WebPanelState()
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            currentPanel?.container = inflater.inflate(if (isVertical) {
                R.layout.bplayer_webview_panel_vertical
            } else {
                R.layout.bplayer_webview_panel_land
            }, null, true)
            currentPanel?.webView = currentPanel?.container?.findViewById(R.id.webview) as BiliWebView?
            currentPanel?.errorGroup = currentPanel?.container?.findViewById(R.id.error_group)
            currentPanel?.progressBar = currentPanel?.container?.findViewById(R.id.web_progress) as ProgressBar?
            currentPanel?.errorText = currentPanel?.container?.findViewById(R.id.error_text) as TextView?
            currentPanel?.errorText?.apply {
                val string = context.getText(R.string.player_url_error_web_view)
                val text = SpannableStringBuilder(string)
                // Colours the characters at indices 5 to 8 of the error string in the theme's
                // primary colour. This requires the string to be at least 9 characters long, or
                // setSpan throws.
                text.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.theme_color_primary)), 5, 9, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                setText(text)
                // The click reads currentPanel when it happens, not the state it was built for, so
                // it reloads the URL of whichever orientation is current at that moment.
                setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        currentPanel?.url?.apply {
                            loadUrl(this)
                        }

                    }
                })
            }
        }
        // Stores the state back in its orientation slot, so the next inflateView for that
        // orientation reuses it.
        if (isVertical) {
            verticalPanel = currentPanel
        } else {
            landscapePanel = currentPanel
        }
        return currentPanel?.container!!
    }

    /**
     * Does nothing until setupWebView has run for the current state. Otherwise it loads an empty
     * URL to blank the page.
     */
    fun clearPage() {
        if (currentPanel == null || !currentPanel!!.loading) {
            return
        }
        currentPanel?.webView?.loadUrl("")
    }

    /**
     * Both branches hide the web view; hiding the error only removes the error group from the
     * layout, with GONE.
     */
    fun showErrorPanel(show: Boolean) {
        currentPanel?.errorShown = show
        if (show) {
            currentPanel?.apply {
                webView?.visibility = View.INVISIBLE
                errorGroup?.visibility = View.VISIBLE
            }
        } else {
            // the web view stays hidden until showWebView() is called
            currentPanel?.apply {
                webView?.visibility = View.INVISIBLE
                errorGroup?.visibility = View.GONE
            }
        }
    }

    /**
     * Handles both cached states, whichever one is current, blanking each page and releasing each
     * helper. It leaves currentPanel and the loading flags untouched.
     */
    fun release() {
        verticalPanel?.apply {
            webView?.loadUrl("")
            bridge?.start()
            webHelper?.release()
        }
        landscapePanel?.apply {
            webView?.loadUrl("")
            bridge?.start()
            webHelper?.release()
        }
    }

    /**
     * When currentPanel is null the condition passes, but the safe calls then do nothing.
     */
    fun showWebView() {
        if (currentPanel == null || !currentPanel!!.errorShown) {
            currentPanel?.webView?.visibility = View.VISIBLE
            currentPanel?.errorGroup?.visibility = View.GONE
        }
    }
}
