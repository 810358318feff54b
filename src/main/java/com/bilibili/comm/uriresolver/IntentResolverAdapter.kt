/*
 * Resolves a uri string against GroupRouteOpener routes and either runs the route or points a
 * caller's intent at it. Each entry point parses the action, checks canRoute, then builds the
 * route from the same uri. interceptRoute runs ActionRequest routes in the given context. The
 * activity variants rewrite the supplied intent in place, setting the route target as component,
 * the uri as data and the route extras.
 */
package com.bilibili.comm.uriresolver

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bilibili.lib.router.ActionRequest
import com.bilibili.lib.router.GroupRouteOpener
import tv.danmaku.android.log.BLog

@Suppress("unused")
object IntentResolverAdapter {

    @JvmStatic
    fun interceptRoute(context: Context, action: String?): Boolean {
        // A null or empty action returns false before any parsing.
        if (TextUtils.isEmpty(action)) {
            return false
        }
        val uri = Uri.parse(action)
        if (GroupRouteOpener.canRoute { it.uri(uri) }) {
            val request = GroupRouteOpener.buildRoute { it.uri(uri) }
            // A route that exists but is not an ActionRequest still returns false, and nothing
            // runs.
            if (request is ActionRequest<*>) {
                request.setContext(context).run()
                BLog.dfmt(
                    TAG, "intercept router action success (%s)",
                    action
                )
                return true
            }
        }
        return false
    }

    @JvmStatic
    fun interceptActivity(context: Context, action: String?, intent: Intent?): Boolean {
        if (TextUtils.isEmpty(action) || intent == null) {
            return false
        }
        val uri = Uri.parse(action)
        if (GroupRouteOpener.canRoute { it.uri(uri) }) {
            val request = GroupRouteOpener.buildRoute { it.uri(uri) }
            // The route target is treated as the Class the intent's component should name.
            val clazz = request.target as Class<*>
            intent.component = ComponentName(context, clazz)
            intent.data = uri
            intent.putExtras(request.extras)
            BLog.dfmt(
                TAG, "intercept activity action success (%s)",
                action
            )
            // True means the intent was rewritten; the caller still has to start it.
            return true
        }
        return false
    }

    @JvmStatic
    fun interceptActivityIntent(context: Context, action: String?, intent: Intent?) {
        if (TextUtils.isEmpty(action) || intent == null) {
            return
        }
        val uri = Uri.parse(action)
        if (GroupRouteOpener.canRoute { it.uri(uri) }) {
            val request = GroupRouteOpener.buildRoute { it.uri(uri) }
            // Action routes leave the intent untouched, and the caller gets no signal either way.
            if (request !is ActionRequest<*>) {
                val clazz = request.target as Class<*>
                intent.component = ComponentName(context, clazz)
                intent.data = uri
                intent.putExtras(request.extras)
                BLog.dfmt(
                    TAG, "intercept activity action success with intent (%s)",
                    action
                )
            }
        }
    }

    private const val TAG = "IntentResolverAdapter"

}
