/*
 * Router action that turns the uri extra into an activity intent but does not start it. It parses
 * the string and resolves it through UriResolver, either web-only or general. It then lets
 * IntentResolverAdapter adjust the intent using its data Uri before returning it.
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

class UriResolveAction : Action<Any> {
    override fun act(params: RouteRequest2): Any? {
        return handleUriResolve(params)
    }

    fun handleUriResolve(params: RouteRequest2): Intent? {
        // A request without a context throws here instead of returning null.
        val context = params.context ?: throw NullPointerException("UriResolveAction cannot use null context")
        val bundle = params.extras
        val intent = resolveIntentFromBundle(context, bundle)
        if (intent != null) {
            val data = intent.data
            // Interception runs only for intents that carry a data Uri; other intents are returned
            // as resolved.
            if (data != null) {
                IntentResolverAdapter.interceptActivityIntent(context, data.toString(), intent)
            }
        }
        return intent
    }

    /**
     * build activity intent only
     */
    private fun resolveIntentFromBundle(context: Context, bundle: Bundle): Intent? {
        val uriStr = bundle.getString("uri")
        if (uriStr != null) {
            val uri = Uri.parse(uriStr)
            // When the extras lack them, bili_only is on and http_only is off; any value other
            // than 1 counts as off.
            val biliUriOnly = bundle.getInt("bili_only", 1) == 1
            val httpOnly = bundle.getInt("http_only", 0) == 1
            // http_only takes precedence: when it is set, bili_only is ignored and only web
            // resolution is tried.
            return if (httpOnly) {
                UriResolver.resolveWeb(context, uri)
            } else {
                UriResolver.resolve(context, uri, biliUriOnly)
            }
        }
        return null
    }
}
