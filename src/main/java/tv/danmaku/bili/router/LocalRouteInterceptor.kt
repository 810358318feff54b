/*
 * Resolves a request against the global legacy Router and, when that router has a target for the
 * URI, runs it here instead of passing it down the chain. Action routes are executed with the
 * request's extras. Activity routes are committed by the route itself when there is no
 * request.preIntent. When there is one, they are built into an explicit Intent and launched
 * through RouteStarter, which can start it together with the pre-intent. URIs with no target go to
 * chain.proceed, and a targeted route of any other kind gets an ERROR response.
 */
package tv.danmaku.bili.router

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.bilibili.lib.blrouter.RouteInterceptor
import com.bilibili.lib.blrouter.RouteRequest
import com.bilibili.lib.blrouter.RouteResponse
import com.bilibili.lib.router.ActionRequest
import com.bilibili.lib.router.ActivityRequest
import com.bilibili.lib.router.Router

class LocalRouteInterceptor : RouteInterceptor {
    override fun intercept(chain: RouteInterceptor.Chain): RouteResponse {
        val context = chain.context
        val fragment = chain.fragment
        val request = chain.request
        // A null target means the legacy router has no mapping for this URI; that is the only case
        // handed on to the next interceptor.
        val route = Router.getGlobal().createRoute(request.uri)
        if (route.target != null) {
            when (route) {
                is ActionRequest<*> -> {
                    // The value returned by the action is discarded, so the response is OK
                    // whatever the action produced.
                    route.setContext(context).addExtras(request.extras).execute<Any?>()
                    return RouteResponse(RouteResponse.Code.OK, request)
                }
                is ActivityRequest -> {
                    //没有前置intent时交给路由自身启动，否则自行构建intent启动
                    if (request.preIntent == null) {
                        configureRoute(context, fragment, route, request)
                    } else {
                        startActivity(context, fragment, route, request)
                    }
                    return RouteResponse(RouteResponse.Code.OK, request)
                }
                else -> {
                    return RouteResponse(RouteResponse.Code.ERROR, request, "unknown route")
                }
            }
        } else {
            return chain.proceed(request)
        }
    }

    /**
     * Copies each set part of the blrouter request onto the legacy ActivityRequest and commits it,
     * so the legacy router starts the activity itself. Zero flags, zero animations, empty bundles
     * and negative request codes count as unset and are skipped. request.data, when present,
     * replaces the request URI on the route.
     */
    private fun configureRoute(context: Context, fragment: Fragment?, route: ActivityRequest, request: RouteRequest) {
        route.setContext(context)
        route.setFragment(fragment)
        route.setUri(request.data ?: request.uri)
        request.extras?.run {
            if (!isEmpty) {
                route.withExtras(this);
            }
        }
        if (request.flags != 0) {
            route.addFlags(request.flags)
        }
        if (request.animIn != 0 || request.animOut != 0) {
            route.setTransition(request.animIn, request.animOut)
        }
        request.bundle?.run {
            if (!isEmpty) {
                route.setOptions(this)
            }
        }
        if (request.requestCode >= 0) {
            route.setRequestCode(request.requestCode)
        }
        // commit comes after every setter so the launch uses all of them.
        route.commit()
    }

    /**
     * Builds an explicit Intent to the route's target class, adding route extras first and request
     * extras second. putExtras overwrites existing keys, so on a duplicate key the request's value
     * wins.
     */
    private fun startActivity(context: Context, fragment: Fragment?, route: ActivityRequest, request: RouteRequest) {
        val intent = Intent(context, route.target as Class<*>)
        val extras1 = route.extras
        if (extras1 != null && !extras1.isEmpty) {
            intent.putExtras(extras1)
        }
        val extras = request.extras
        if (extras != null && !extras.isEmpty) {
            intent.putExtras(extras)
        }
        intent.data = request.data ?: request.uri
        RouteStarter.startIntent(context, fragment, intent, request)
    }
}
