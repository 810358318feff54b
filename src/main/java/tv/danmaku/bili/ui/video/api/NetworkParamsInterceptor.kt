/*
 * Adds a network parameter to the parameters that the base interceptor gathers, mapping the
 * monitor's current network type to wifi or mobile.
 */
package tv.danmaku.bili.ui.video.api

import android.text.TextUtils
import app.player.BaseHeaderInterceptor
import app.player.NetworkMonitor

class NetworkParamsInterceptor : BaseHeaderInterceptor() {

    private val networkType: String
        get() {
            val monitor = NetworkMonitor.getInstance()
            // Read again on every access; any code not listed gives an empty string, and then no
            // parameter is added.
            val type: String = when (monitor.getNetworkType()) {
                1 -> "wifi"
                2, 22, 32, 42 -> "mobile"
                else -> ""
            }
            return type
        }

    override fun addParams(params: MutableMap<String, String>) {
        super.addParams(params)
        val network = networkType
        if (!TextUtils.isEmpty(network)) {
            params.put("network", network)
        }
    }
}
