/*
 * Answers every request with NOT_FOUND without calling proceed, so it can sit last in an
 * InterceptorChain as the response when nothing else handled the route.
 */
package app.player

import com.bilibili.lib.blrouter.RouteInterceptor
import com.bilibili.lib.blrouter.RouteResponse

class NotFoundInterceptor : RouteInterceptor {

    override fun intercept(chain: RouteInterceptor.Chain): RouteResponse {
        return RouteResponse(RouteResponse.Code.NOT_FOUND, chain.request)
    }
}
