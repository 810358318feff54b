/*
 * Router action that ignores the request and always returns null.
 */
package app.player

import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

class NullRouteHandler : Action<Any> {
    override fun act(request: RouteRequest2?): Any? {
        return null
    }
}
