/*
 * A router interceptor that handles schemes meant for other apps. "tel" URIs open the dialer.
 * Schemes found by `isExternalScheme` are opened with ACTION_VIEW. Every other request goes to the
 * next interceptor in the chain. When starting an activity throws, the result is ERROR, and for
 * weixin or alipay schemes a toast also says that the app is not installed.
 */
package tv.danmaku.bili.router

import android.content.Intent
import android.text.TextUtils
import app.player.ToastHelper
import com.bilibili.lib.blconfig.BLConfig
import com.bilibili.lib.blrouter.RouteInterceptor
import com.bilibili.lib.blrouter.RouteResponse
import tv.danmaku.bilk.R

class ExternalSchemeInterceptor : RouteInterceptor {

    override fun intercept(chain: RouteInterceptor.Chain): RouteResponse {
        val context = chain.context
        val request = chain.request
        val route = request.uri
        val uriScheme = route.scheme

        if ("tel" == uriScheme) {
            // ACTION_DIAL only fills in the number in the dialer and does not place the call.
            val intentDial = Intent(android.content.Intent.ACTION_DIAL, route)
            return try {
                // The OK response is built first and the activity is started in `also`; if
                // startActivity throws, the catch returns ERROR instead.
                RouteResponse(RouteResponse.Code.OK, request).also { context!!.startActivity(intentDial) }
            } catch (e: Exception) {
                RouteResponse(RouteResponse.Code.ERROR, request)
            }
        } else if (isExternalScheme(uriScheme)) {
            return try {
                RouteResponse(RouteResponse.Code.OK, request).also { context!!.startActivity(Intent(Intent.ACTION_VIEW, route)) }
            } catch (e: Exception) {
                // Prefix checks, so any scheme starting with "weixin" or "alipay" gets the toast,
                // not only exact matches.
                if (uriScheme!!.startsWith("weixin")) {
                    ToastHelper.showShort(context, R.string.weixin_app_not_install)
                }
                if (uriScheme.startsWith("alipays") || uriScheme.startsWith("alipay")) {
                    ToastHelper.showShort(context, R.string.alipay_app_not_install)
                }

                RouteResponse(RouteResponse.Code.ERROR, request)
            }

        } else {
            // Schemes that are neither "tel" nor external reach the rest of the route chain.
            return chain.proceed(request)
        }
    }

    /**
     * Returns true when the scheme exactly matches an entry in the semicolon-separated remote
     * whitelist, for example "mailto" against "weixin;mailto". The built-in weixin, alipay and
     * mailto matches are only checked inside the non-empty-whitelist branch. So with an empty or
     * missing whitelist, and also for an empty scheme, the result is false.
     */
    private fun isExternalScheme(uriScheme: String?): Boolean {
        var isExternalScheme = false
        if (!TextUtils.isEmpty(uriScheme)) {
            val schemeWhiteList = BLConfig.getValueConfig()
                    .get("webview.open_scheme_white_list", "") as String?
            if (!TextUtils.isEmpty(schemeWhiteList)) {
                // The comparison is exact and case-sensitive, so "Weixin" does not match an entry
                // "weixin".
                for (scheme in schemeWhiteList!!.split(";".toRegex())) {
                    if (scheme == uriScheme) {
                        isExternalScheme = true
                        break
                    }
                }

                // 判断微信
                if ("weixin" == uriScheme) {
                    isExternalScheme = true
                }

                // 判断支付宝
                if ("alipays" == uriScheme || "alipay" == uriScheme) {
                    isExternalScheme = true
                }
                // 判断邮件
                if ("mailto" == uriScheme) {
                    isExternalScheme = true
                }
            }
        }
        return isExternalScheme
    }
}
