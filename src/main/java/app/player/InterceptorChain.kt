/*
 * Runs route interceptors in list order. Each proceed builds a chain for the next index and passes
 * it to the current interceptor, which continues by calling proceed on that chain.
 */
package app.player

import android.content.Context
import android.support.v4.app.Fragment
import com.bilibili.lib.blrouter.RouteInterceptor
import com.bilibili.lib.blrouter.RouteRequest
import com.bilibili.lib.blrouter.RouteResponse

class InterceptorChain(private val interceptors: List<RouteInterceptor>, private val index: Int, override val request: RouteRequest, override val context: Context, override val fragment: Fragment? = null) : RouteInterceptor.Chain {

    override fun proceed(request: RouteRequest): RouteResponse {
        // Proceeding past the last interceptor throws AssertionError, so the final interceptor
        // must return a response instead of calling proceed.
        if (index >= interceptors.size) throw AssertionError()
        // The next chain carries the request passed in, which may be a replaced one, but keeps the
        // same context and fragment.
        val next = InterceptorChain(interceptors, index + 1, request, context, fragment)
        return interceptors[index].intercept(next)
    }
}
