/*
 * Sets up a WebView through a config holder and acts as its chrome listener, web client listener
 * and container. loadUrl builds the holder, sets both clients and the JS bridge, then registers
 * each handler that registerJsHandlers adds. Most callbacks do nothing, and subclasses can
 * override them. loadUrl must run before release, because configHolder is lateinit.
 */
package app.player

import android.content.Intent
import android.net.Uri
import android.support.v7.app.AppCompatActivity
import android.webkit.WebView
import com.alibaba.fastjson.JSONObject
import com.bilibili.base.BiliContext
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.bilibili.lib.biliweb.BiliWebViewConfigHolder
import com.bilibili.lib.biliweb.WebContainer
import com.bilibili.lib.biliweb.WebContainerHelper
import com.bilibili.lib.ui.webview2.BaseImgChooserChromeClient

/**
 * WebPage帮助类
 */
open class WebPageHelper(var webView: WebView?) : BiliWebViewConfigHolder.ChromeEventListener, BiliWebViewConfigHolder.WebClientListener, WebContainer {

    protected lateinit var configHolder: BiliWebViewConfigHolder
    private lateinit var chromeClient: BaseImgChooserChromeClient
    private var jsBridge: JsBridge? = null
    /**
     * This is never set in this class, so configure and setDebuggable always get false here.
     */
    private var isOffline = false

    open fun loadUrl(activity: AppCompatActivity, url: String) {
        configHolder = BiliWebViewConfigHolder(webView!!, null)
        configHolder.configure(Uri.parse(url), 1, isOffline)
        configHolder.enableCookies()
        configHolder.setDebuggable(isOffline)

        // Fails with ClassCastException if the holder returns another chrome client type.
        chromeClient = configHolder.createChromeClient(this) as BaseImgChooserChromeClient
        webView!!.webChromeClient = chromeClient

        webView!!.webViewClient = configHolder.createLegacyClient(this)

        // When build returns null, no JS handlers are registered.
        jsBridge = configHolder.build(activity, this)

        if (jsBridge != null) {
            val handlers = HashMap<String, JsBridgeModuleFactory>()
            registerJsHandlers(handlers, activity)
            for ((key, value) in handlers) {
                jsBridge!!.registerLegacyHandler(key, value)
            }
        }
    }

    /**
     * Subclasses put entries keyed by name into the map. Each one becomes a legacy handler on the
     * bridge. The default adds none.
     */
    open protected fun registerJsHandlers(handlers: HashMap<String, JsBridgeModuleFactory>, activity: AppCompatActivity) {

    }

    /**
     * Throws if loadUrl was never called, because configHolder would still be uninitialized.
     */
    fun release() {
        if (jsBridge != null) {
            jsBridge!!.start()
        }
        configHolder.release()
    }

    override fun onPageStarted2(view: WebView?, url: String?) {

    }

    override fun shouldOverrideUrl(view: WebView?, url: String?): Boolean {

        return false
    }

    override fun onShowWarning2(keyword: Uri?) {

    }

    override fun onShowWarning(uri: Uri?) {

    }

    override fun onPageFinished2(view: WebView?, url: String?) {

    }

    override fun onTitleReceived(title: String?) {

    }

    override fun onFileChooser(intent: Intent?) {
    }

    override fun onReceivedError2(view: WebView?, errorCode: Int, description: String?) {

    }

    override fun openUri(uri: Uri?, options: Boolean) {

    }

    override fun dismiss() {

    }
    /**
     * Returns build set to 1 and the device id taken from the application context.
     */
    override fun getExtraInfoContainerInfo(): JSONObject {
        val container = JSONObject()
        container["build"] = 1
        container["deviceId"] = DeviceIds.getDeviceId(BiliContext.application())
        return container
    }

    override fun invokeCallback(vararg args: Any?) {

    }

    override fun handleMessage(info: PvInfo?) {
        // Passes this helper as the container along with the page info.
        WebContainerHelper.dispatchEvent(this, info)
    }
}
