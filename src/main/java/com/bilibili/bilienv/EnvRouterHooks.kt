/*
 * Turns a routed request into a debug settings link: the extra "targetUri" has its query removed,
 * is matched against the registered module uris and, on a match, is encoded into the settings
 * path; otherwise the result is null.
 */
package com.bilibili.bilienv

import android.net.Uri
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

object EnvRouterHooks {

    class DebugEnvRouteAction: Action<Any> {
        override fun act(request: RouteRequest2?): Any? {
            return buildDebugUrl(request)
        }

        fun buildDebugUrl(request: RouteRequest2?) : String? {
            val targetUri = request?.extras?.getString("targetUri") ?: return null
            val contextUri = Uri.parse(targetUri).buildUpon()?.clearQuery()?.build()?.toString()
            val model = EnvModuleRegistry.instance()!!
            return model.modules().find {
                it.uri() == contextUri
            }?.let {
                "bilibili://debugenv/settings/${Uri.encode(targetUri)}"
            }
        }
    }
}
