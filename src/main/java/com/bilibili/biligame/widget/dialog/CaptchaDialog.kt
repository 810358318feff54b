/*
 * Shows a full-screen dialog that fetches captcha parameters over the network, renders them in an
 * embedded web page and relays the page's answers back through CaptchaCallback. loadCaptcha sets
 * up the web view once, shows an animated loading image and enqueues the request.
 * CaptchaRequestCallback holds the dialog weakly and hands the response to showCaptcha or onError.
 * WebViewHelper configures settings, cookies and a JS bridge registered under "gamesecure", and
 * that bridge forwards page calls through CaptchaBehavior to the dialog. Detaching from the window
 * cancels the request, releases the web view and resets the ready flag, so a later loadCaptcha
 * runs setup again.
 */
package com.bilibili.biligame.widget.dialog

import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.widget.ImageView
import app.player.ApiCall
import app.player.BuvidProvider
import app.player.CaptchaApi
import app.player.NetworkMonitor
import app.player.DefaultUserAgent
import app.player.AppResources6
import app.player.ApiServiceFactory
import app.player.JsBridgeHandler
import app.player.JsHost
import app.player.LegacyJsBridge
import com.alibaba.fastjson.JSONObject
import com.bilibili.api.BiliConfig
import com.bilibili.app.comm.hybrid.BiliCookieManager
import com.bilibili.app.comm.hybrid.BiliWebView
import com.bilibili.app.comm.hybrid.BiliWebViewClient
import com.bilibili.app.comm.hybrid.WebViewWrapper
import com.bilibili.base.BiliContext
import com.bilibili.biligame.api.BiligameApiResponse
import com.bilibili.biligame.api.BiligameApiService
import com.bilibili.biligame.api.BiligameCaptcha
import com.bilibili.common.webview.js.JsBridgeModuleFactoryV2
import com.bilibili.common.webview.js.JsBridgeModuleV2
import com.bilibili.lib.foundation.Foundation
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageOptions
import com.bilibili.okretro.OkRetroGeneralCallback
import java.lang.ref.WeakReference
import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.BaseDialog

abstract class CaptchaDialog(context: Context) : BaseDialog<CaptchaDialog>(context), CaptchaCallback {
    /**
     * Looks up the web view inside dialogView and clears the backgrounds of it and every nested
     * child, so the page draws over a transparent dialog. Because lazy caches its first result,
     * reading this before dialogView exists fixes it at null for the dialog's lifetime.
     */
    val webView: BiliWebView? by lazy {
        val view = dialogView
        var webView: BiliWebView? = null

        if (view != null) {
            webView = view.findViewById<BiliWebView>(AppResources6.Id.webview)
        }
        clearBackgrounds(webView)
        return@lazy webView
    }

    /**
     * The same caching rule applies here: reading this before dialogView exists leaves it null.
     */
    private val loadingImage: ImageView? by lazy {
        val view = dialogView

        if (view != null) {
            return@lazy view.findViewById<ImageView>(AppResources6.Id.load_image)
        }
        return@lazy null
    }

    /**
     * Keeps the latest request so that a reload or a detach can cancel it.
     */
    private var captchaCall: ApiCall<BiligameApiResponse<BiligameCaptcha>>? = null

    val apiService: BiligameApiService by lazy {
        ApiServiceFactory.createService(BiligameApiService::class.java)
    }

    /**
     * Scales of 1.0 size the dialog to the full window, and outside touches do not close it.
     */
    init {
        widthScale(1.0f)
        heightScale(1.0f)
        setCanceledOnTouchOutside(false)
    }

    private var webViewHelper: WebViewHelper? = null
    private var secureBridge: LegacyJsBridge? = null
    /**
     * Set by initWebView and cleared on detach, so the helper and bridge are built once per
     * attachment.
     */
    private var bridgeReady = false

    fun loadCaptcha() {
        initWebView()

        // The web view stays hidden until showCaptcha has a page to load.
        webView?.visibility = View.INVISIBLE

        val networkMonitor = NetworkMonitor.getInstance()

        if (networkMonitor.isOnlineNetwork) {
            showLoadingImage()

            // Cancels any earlier request before replacing captchaCall, so an older response
            // cannot also reach showCaptcha.
            cancelCaptchaRequest()

            val call = ApiServiceFactory.createService(CaptchaApi::class.java).captchaInfo

            call.enqueue(CaptchaRequestCallback(this))

            this.captchaCall = call
        } else {
            // Offline, no request is made and the loading image is hidden, so the dialog shows
            // nothing until loadCaptcha is called again.
            loadingImage?.visibility = View.INVISIBLE
        }
    }

    /**
     * Recurses into nested ViewGroups and sets leaf views directly; a null group does nothing.
     */
    private fun clearBackgrounds(viewGroup: ViewGroup?) {
        viewGroup?.apply {
            setBackgroundColor(Color.TRANSPARENT)

            val count = childCount

            for (i in 0 until count) {
                val child = getChildAt(i)

                if (child is ViewGroup) {
                    clearBackgrounds(child)
                } else {
                    child?.setBackgroundColor(Color.TRANSPARENT)
                }
            }
        }
    }

    /**
     * Order matters: settings and cookies are applied before the subclass client is attached and
     * before the bridge is built on the same web view.
     */
    private fun initWebView() {
        if (!bridgeReady) {
            webViewHelper = WebViewHelper(webView)
            webViewHelper!!.configureSettings(true)
            webViewHelper!!.enableCookies()

            val webViewClient = createWebViewClient()
            if (webViewClient != null) {
                webView?.setWebViewClient(webViewClient)
            }

            secureBridge = webViewHelper!!.createBridge(this)
            bridgeReady = true
        }
    }

    /**
     * Returns null by default, which leaves the web view's current client in place; subclasses
     * override this to supply their own.
     */
    open fun createWebViewClient(): BiliWebViewClient? {
        return null
    }

    private fun showLoadingImage() {
        val layoutParams = loadingImage?.layoutParams

        if (layoutParams != null) {
            // The image takes a quarter of the screen width at a 0.6 aspect ratio; for example, a
            // 1080 px screen gives 270 by 162 px.
            layoutParams.width = context.resources.displayMetrics.widthPixels / 4
            layoutParams.height = ((layoutParams.width) * 0.6f).toInt()

            loadingImage?.layoutParams = layoutParams

            loadingImage?.visibility = View.VISIBLE

            val options = ImageOptions()

            options.setAutoPlay(true)

            val resolvedUrl = ImageLoader.getInstance().resolveUrl("biligame_img_load.gif")

            ImageLoader.getInstance().loadImageWithOptions(resolvedUrl, loadingImage, options)
        }
    }

    fun hideLoadingImage() {
        loadingImage?.visibility = View.GONE
    }

    /**
     * Cancels the pending request before the web view is released, so a late response does not
     * load a page into a destroyed view.
     */
    override fun onDetachedFromWindow() {
        cancelCaptchaRequest()

        secureBridge?.start()
        webViewHelper?.release()
        webViewHelper = null
        bridgeReady = false

        super.onDetachedFromWindow()
    }

    /**
     * code is always "0". Type 1 adds gt, challenge, userid and gs; type 2 adds url and token; any
     * other type sends only code and captcha_type. For example, type 2 with url u and token t
     * gives ?code=0&captcha_type=2&url=u&token=t.
     */
    fun showCaptcha(captcha: BiligameCaptcha) {
        val builder = Uri.parse("https://app.gamecenter.example/page/captcha.html")
                .buildUpon()

        builder.appendQueryParameter("code", "0")
        builder.appendQueryParameter("captcha_type", captcha.captchaType.toString())

        if (captcha.captchaType == 1) {
            builder.appendQueryParameter("gt", captcha.gt)
            builder.appendQueryParameter("challenge", captcha.challenge)
            builder.appendQueryParameter("userid", captcha.userid)
            builder.appendQueryParameter("gs", captcha.gs)
        } else if (captcha.captchaType == 2) {
            builder.appendQueryParameter("url", captcha.url)
            builder.appendQueryParameter("token", captcha.token)
        }

        webView?.loadUrl(builder.build().toString())

        webView?.visibility = View.VISIBLE
    }

    open fun onError(t: Throwable) {
        loadingImage?.visibility = View.GONE
    }

    /**
     * The flag is set after the base dismiss. isActive reports it, and CaptchaBehavior.isAlive
     * reads it to decide whether page calls are dispatched.
     */
    override fun dismiss() {
        super.dismiss()

        dismissed = true
    }

    open fun cancelCaptchaRequest() {
        captchaCall?.cancel()
    }

    private var dismissed = false

    /**
     * True only after dismiss; while it is false, CaptchaJsBridge dispatches page calls to this
     * dialog.
     */
    override fun isActive(): Boolean = dismissed

    /**
     * A nested class that holds the dialog only through a WeakReference, so a pending request does
     * not keep the dialog alive. If the dialog has been collected, the result is dropped.
     */
    class CaptchaRequestCallback(dialog: CaptchaDialog) : OkRetroGeneralCallback<BiligameApiResponse<BiligameCaptcha>>() {
        private val dialogRef = WeakReference<CaptchaDialog>(dialog)

        public override fun onSuccess(result: BiligameApiResponse<BiligameCaptcha>) {
            dialogRef.get()?.showCaptcha(result.data)
        }

        override fun onError(t: Throwable) {
            dialogRef.get()?.onError(t)
        }
    }

    /**
     * Every method returns early while webView is null, and release sets it to null, so any call
     * after release does nothing.
     */
    inner class WebViewHelper(private var webView: WebViewWrapper?) {

        fun configureSettings(nativeCache: Boolean) {
            if (webView == null) {
                return
            }

            webView?.getBiliWebSettings()?.run {
                setSupportZoom(true)
                setBuiltInZoomControls(true)
                setDisplayZoomControls(false)
                setUseWideViewPort(true)
                setLoadWithOverviewMode(true)
                setJavaScriptEnabled(true)
                // JavaScript is turned on for the captcha page, while file access stays off.
                setAllowFileAccess(false)

                // Falls back to DefaultUserAgent when the current string is empty, removes every
                // "QQ" substring, then appends space-separated app tokens.
                var userAgent = userAgentString

                if (TextUtils.isEmpty(userAgent)) {
                    userAgent = DefaultUserAgent.userAgent
                }

                setUserAgentString(userAgent!!.replace("QQ", "")
                    + " BiliApp/" + BiliConfig.getBuildNumber() + " "
                    + "mobi_app/" + BiliConfig.getAppSecret() + " "
                    + "channel/" + BiliConfig.getAppKey() + " "
                    + "Buvid/" + BuvidProvider.getInstance().resolveBuvid() + " "
                    + "internal_version/" + Foundation.getInstance().appInfo.internalVersionCode)

                // With nativeCache set to true, which initWebView always passes, every load skips
                // the cache.
                if (nativeCache) {
                    setCacheMode(WebSettings.LOAD_NO_CACHE)
                }

                setDomStorageEnabled(true)
                setDatabaseEnabled(true)

                // A database path is set only below KitKat.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    setDatabasePath(webView!!.getContext()!!.filesDir.path + BiliContext.getApplication()!!.packageName + "/databases/")
                }

                webView!!.apply {
                    // Removes JS interfaces under these names, so scripts in the page cannot reach
                    // objects exposed through them.
                    removeJavascriptInterface("searchBoxJavaBridge_")
                    removeJavascriptInterface("accessibility")
                    removeJavascriptInterface("accessibilityTraversal")
                }
            }
        }

        fun enableCookies() {

            if (webView == null) {
                return
            }

            // Cookie errors are logged and swallowed. Third-party cookies are enabled only on
            // Lollipop and above, and only when the wrapper is a BiliWebView.
            try {
                CookieManager.getInstance().setAcceptCookie(true)

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (webView is BiliWebView) {
                        BiliCookieManager.getCookieManager().setAcceptThirdPartyCookies2(webView as BiliWebView, true)
                    }
                }
            } catch (e: Exception) {
                BLog.e("CookieManager:", e)
            }
        }

        /**
         * Returns null when there is no web view. Otherwise each createModule call builds a new
         * CaptchaJsBridge around a new CaptchaBehavior that wraps the given callback.
         */
        fun createBridge(callback: CaptchaCallback?): LegacyJsBridge? {

            if (webView == null) {

                return null
            }

            val secureBridge = LegacyJsBridge
                    .LegacyBuilder(webView!!)
                    .build()

            secureBridge.registerLegacyHandler("gamesecure",
                    object : JsBridgeModuleFactoryV2 {
                        override fun createModule(): JsBridgeModuleV2 {
                            return CaptchaJsBridge(
                                    CaptchaBehavior(
                                            callback
                                    )
                            )
                        }
                    }
            )

            return secureBridge
        }

        /**
         * Detaches the view from its parent before destroying it, then drops the reference so
         * later calls return early.
         */
        fun release() {
            if (webView == null) {
                return
            }

            (webView?.getParent() as ViewGroup?)?.removeView(webView as View?)
            webView!!.removeAllViews()
            webView!!.destroy()
            webView = null
        }

    }

    /**
     * getHandlerName must match the "gamesecure" name used in createBridge.
     */
    inner class CaptchaJsBridge(calllback: CaptchaBehavior) : JsBridgeHandler<CaptchaBehavior>(calllback) {

        private val captchaMethod = "captcha"
        private val imageCaptchaMethod = "imageCaptcha"
        private val closeCaptchaMethod = "closeCaptcha"

        override fun getHandlerName(): String {
            return "gamesecure"
        }

        override fun getMethodNames(): Array<String> {
            return arrayOf(captchaMethod, imageCaptchaMethod, closeCaptchaMethod)
        }

        /**
         * Every call is logged. It is dispatched only when a delegate exists and its isAlive is
         * false, and the work is posted through postToHost. Unknown method names are ignored.
         */
        override fun handleMethod(method: String, json: JSONObject?, callback: String?) {
            Log.e("BaseCaptchaDialog", "invokeNative $method")

            delegate?.let {
                if (!it.isAlive()) {
                    if (method == captchaMethod) {
                        postToHost(Runnable {
                            (delegate as? CaptchaBehavior)?.onCaptchaResult(json)
                        })
                    } else if (method == imageCaptchaMethod) {
                        postToHost(Runnable {
                            (delegate as? CaptchaBehavior)?.onTokenResult(json)
                        })
                    } else if (method == closeCaptchaMethod) {
                        postToHost(Runnable {
                            (delegate as? CaptchaBehavior)?.close()
                        })
                    }
                }
            }
        }
    }

    /**
     * onPageReady sets dialog to null. After that, isAlive returns true, so CaptchaJsBridge stops
     * dispatching, and every forwarding method here does nothing.
     */
    inner class CaptchaBehavior(private var dialog: CaptchaCallback?) : JsHost {
        override fun onPageReady() {
            dialog = null
        }

        /**
         * A missing dialog counts as alive, which blocks dispatch; otherwise this reflects the
         * dialog's dismissed flag.
         */
        override fun isAlive(): Boolean = dialog?.isActive() ?: true

        fun close() {
            dialog?.onClose()
        }

        /**
         * Reads the "token" and "captcha" keys; a null JSON object passes nulls through.
         */
        fun onTokenResult(o: JSONObject?) {
            dialog?.submitImageCaptcha(o?.getString("token"), o?.getString("captcha"))
        }

        /**
         * Forwards the challenge, validate, seccode and userid keys from the page; a null object
         * yields four nulls.
         */
        fun onCaptchaResult(o: JSONObject?) {
            dialog?.apply {
                submitGeeCaptcha(o?.getString("challenge"),
                        o?.getString("validate"),
                        o?.getString("seccode"),
                        o?.getString("userid"))
            }
        }

    }

    companion object
}
