/*
 * Builds or checks a route for the Router of a named group, "__global__" by default. Each call
 * makes a new RouteRequest3 and runs the optional block on it.
 */
package com.bilibili.lib.router

object GroupRouteOpener {

    /**
     * Without a block the request has no uri, so the BLANK fallback route is built.
     */
    fun buildRoute(group: String = "__global__",
                   function: Function1<RouteRequest3, Unit>? = null): Route {
        val router = Router.getInstance(group)
        return RouteRequest3(router).apply {
            function?.invoke(this)
        }.let { it.buildRoute(it.uri) }
    }

    fun canRoute(group: String = "__global__",
                 function: Function1<RouteRequest3, Unit>? = null): Boolean {
        val router = Router.getInstance(group)
        return RouteRequest3(router).apply {
            function?.invoke(this)
        }.canRoute()
    }
}
