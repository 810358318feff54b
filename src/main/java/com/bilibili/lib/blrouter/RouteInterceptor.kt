/*
 * Defines routing interception: an interceptor gets a Chain holding the request, context and
 * optional fragment, and returns a response or hands a request on through proceed.
 */
package com.bilibili.lib.blrouter

import android.content.Context
import android.support.v4.app.Fragment

/**
 * 拦截器基础接口
 */
interface RouteInterceptor {

    /**
     * 拦截器链
     */
    interface Chain {

        val request: RouteRequest

        val context: Context

        val fragment: Fragment?

        /**
         * 交给下一个拦截器处理
         * RouteRequest:下一个拦截器接收的参数
         */
        fun proceed(request: RouteRequest): RouteResponse
    }

    /**
     * 拦截器处理方法
     * Chain：拦截器链
     */
    fun intercept(chain: Chain): RouteResponse

}
