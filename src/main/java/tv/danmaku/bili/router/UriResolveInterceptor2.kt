/*
 * Lets UriResolver translate bilibili and http(s) URIs into Intents. When the resolved data URI
 * maps to a legacy route, the route is either executed as an action or used to point the Intent at
 * its activity class. The resulting Intent is launched through RouteStarter. Unresolved URIs and
 * other schemes go to chain.proceed.
 */
package tv.danmaku.bili.router

import android.content.Intent
import com.bilibili.comm.uriresolver.UriResolver
import com.bilibili.lib.blrouter.RouteInterceptor
import com.bilibili.lib.blrouter.RouteResponse
import com.bilibili.lib.router.ActionRequest
import com.bilibili.lib.router.ActivityRequest
import com.bilibili.lib.router.Router

class UriResolveInterceptor2 : RouteInterceptor {
    override fun intercept(chain: RouteInterceptor.Chain): RouteResponse {
        val context = chain.context
        val fragment = chain.fragment
        val request = chain.request
        val uri = request.uri
        val scheme = uri.scheme

        var intent: Intent? = null
        if ("bilibili" == scheme) {
            // A bilibili URI the resolver cannot handle leaves intent null and reaches
            // chain.proceed at the end. For http(s), a null from resolveWeb proceeds at once.
            intent = UriResolver.resolve(context, uri, true)
        } else if ("http" == scheme || "https" == scheme) {
            intent = UriResolver.resolveWeb(context, uri) ?: return chain.proceed(request)
        }

        if (intent != null) {
            // An Intent with no data, or whose data has no route target, is launched as the
            // resolver built it.
            intent.data?.run {
                val route = Router.getGlobal().createRoute(this)
                if (route.target != null) {
                    when (route) {
                        is ActionRequest<*> -> {
                            // The action receives the resolved Intent's extras and then the
                            // request's. The Intent itself is never started, and the action's
                            // result is not inspected.
                            route.setContext(context).addExtras(intent.extras).addExtras(request.extras).commit()
                            return RouteResponse(RouteResponse.Code.OK, request)
                        }
                        is ActivityRequest -> {
                            //start activity by intent
                            intent.setClass(context, route.target as Class<*>)
                            // Extras are added after the class is redirected: route extras first,
                            // then request extras. On duplicate keys the request's values win over
                            // the route's, and the route's win over the resolver's.
                            intent.putExtras(route.extras)
                            request.extras?.run {
                                if (!isEmpty) {
                                    intent.putExtras(this)
                                }
                            }
                        }
                    }
                }
            }

            try {
                // A launch exception becomes ERROR here, while SchemeInterceptor and
                // WebRouteInterceptor answer NOT_FOUND.
                RouteStarter.startIntent(context, fragment, intent, request)
                return RouteResponse(RouteResponse.Code.OK, request)
            } catch (ignored: Exception) {
                return RouteResponse(RouteResponse.Code.ERROR, request)
            }
        } else {
            return chain.proceed(request)
        }
    }
}
