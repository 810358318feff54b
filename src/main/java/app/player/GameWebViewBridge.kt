/*
 * Exposes callNative to a game WebView's JavaScript through @JavascriptInterface. Each call is
 * forwarded, with the WebView as target, to a NativeBridge2 that receives the package from
 * attachPackage.
 */
package app.player

import android.webkit.JavascriptInterface
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.NativeBridge2
import com.bilibili.lib.fasthybrid.runtime.game.render.GameWebView

class GameWebViewBridge(private val gameWebView: GameWebView) {

    private val bridge = NativeBridge2(true, gameWebView.runtime)
    private var packageInfo: AppPackageInfo? = null

    fun release() {
        bridge.destroy()
    }

    @JavascriptInterface
    fun callNative(methodName: String, dataJson: String?, callbackSig: String?): String? {
        return bridge.invoke3(
            methodName, dataJson, callbackSig, gameWebView
        )
    }

    /**
     * Two-argument form for calls that need no callback, so the callback signature is passed as
     * null.
     */
    @JavascriptInterface
    fun callNative(methodName: String, dataJson: String?): String? {
        return bridge.invoke3(
            methodName, dataJson, null, gameWebView
        )
    }

    fun attachPackage(packageInfo: AppPackageInfo) {
        this.packageInfo = packageInfo
        bridge.bridge.loadPackage(packageInfo)
        bridge.setPackageInfo(packageInfo)
    }
}
