/*
 * Holds process-wide routing state: the application and an ordered list of interceptors. Each
 * route call runs a new InterceptorChain over the registered interceptors, followed by a fresh
 * NotFoundInterceptor, starting at index 0.
 */
package com.bilibili.lib.blrouter

import android.app.Application
import android.content.Context
import android.support.v4.app.Fragment
import app.player.InterceptorChain
import app.player.NotFoundInterceptor
import java.util.concurrent.CopyOnWriteArrayList

object Router {
    /**
     * Must be set through init before routeFromFragment is called, or reading this lateinit
     * property throws.
     */
    private lateinit var app: Application

    fun init(app: Application) {
        this.app = app

    }


    /**
     * Copy-on-write, so interceptors can be added while routes are running without disturbing a
     * chain already built.
     */
    private val interceptors = CopyOnWriteArrayList<RouteInterceptor>()
    fun addInterceptor(interceptor: RouteInterceptor) {
        interceptors.add(interceptor)
    }

    fun route(request: RouteRequest, context: Context): RouteResponse {
        val allInterceptors = interceptors + NotFoundInterceptor()
        return InterceptorChain(allInterceptors, 0, request, context).proceed(request)
    }

    fun routeFromFragment(request: RouteRequest, fragment: Fragment): RouteResponse {
        val allInterceptors = interceptors + NotFoundInterceptor()
        // This variant passes the stored Application as the chain's context.
        return InterceptorChain(allInterceptors, 0, request, app, fragment).proceed(request)
    }
}
