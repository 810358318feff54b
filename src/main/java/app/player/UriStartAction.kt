/*
 * Router action that resolves the uri extra into an intent and starts the activity itself,
 * returning null to the caller on every path. After resolving, IntentResolverAdapter may first
 * take over the route entirely and otherwise adjust the intent. A new-task flag is added when the
 * context has no activity behind it.
 */
package app.player

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.bilibili.comm.uriresolver.IntentResolverAdapter
import com.bilibili.comm.uriresolver.UriResolver
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import tv.danmaku.android.log.BLog

class UriStartAction : Action<Any> {
    override fun act(params: RouteRequest2): Any? {
        return handleStartUri(params)
    }

    fun handleStartUri(params: RouteRequest2): Nothing? {
        val context = params.context ?: throw NullPointerException("UriResolveAction cannot use null context")
        val bundle = params.extras
        val uriStr = bundle.getString("uri")
        val intent = resolveUriIntent(context, uriStr, bundle)
        if (intent == null) {
            // The whole extras bundle is logged, so a missing or unresolvable uri can be traced.
            BLog.w("UriResolveAction", "wrong params: $bundle")
            return null
        }
        val data = intent.data
        if (data != null) {
            val uri = data.toString()
            // When a route interception takes the link, no activity is started here.
            if (IntentResolverAdapter.interceptRoute(context, uri)) {
                return null
            }
            IntentResolverAdapter.interceptActivity(context, uri, intent)
        }
        // without a hosting activity the start needs a new task
        if (ThemeUtils.findActivity(context) == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        return null
    }

    /**
     * build activity intent only
     */
    private fun resolveUriIntent(context: Context, uriStr: String?, bundle: Bundle): Intent? {
        if (uriStr == null) return null
        val uri = Uri.parse(uriStr)
        // bili_only defaults to on; unlike UriResolveAction, there is no http_only branch.
        val biliUriOnly = bundle.getInt("bili_only", 1) == 1
        return UriResolver.resolve(context, uri, biliUriOnly)
    }

}
