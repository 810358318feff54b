/*
 * Looks up extra JavaScript bridge module factories, full or half, through router action routes,
 * and gives null when none is available.
 */
package app.player

import android.content.Context
import com.bilibili.common.webview.js.JsBridgeModuleFactory
import com.bilibili.lib.router.ActionRequest
import com.bilibili.lib.router.Router
import tv.danmaku.android.log.BLog

object LiveBridgeLoader {

fun getFullExtraBridge(context: Context): Map<String, JsBridgeModuleFactory>? {
    return loadBridge(context, "action://live/full-extra-bridge")
}

fun getHalfExtraBridge(context: Context): Map<String, JsBridgeModuleFactory>? {
    return loadBridge(context, "action://live/half-extra-bridge")
}

private fun loadBridge(context: Context, uri: String): Map<String, JsBridgeModuleFactory>? {
    val route = Router.getGlobal().createRoute(uri)
    // Only a route of exactly the ActionRequest class with a target is executed. Any exception,
    // including one from a result that is not a map, is logged and gives null.
    if (route.javaClass == ActionRequest::class.java && route.getTarget() != null) {
        try {
            return route.setContext(context).execute() as Map<String, JsBridgeModuleFactory>?
        } catch (e: Exception) {
            BLog.e(e.message.toString())
        }
    }
    return null
}

}
