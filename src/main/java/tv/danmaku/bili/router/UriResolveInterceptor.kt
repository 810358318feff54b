/*
 * A router interceptor that lets URI resolvers turn a request into an Intent before normal
 * routing. `resolveIntent` asks each resolver in order, and the first that claims the URI builds
 * the intent. If that intent carries data that the global router can resolve, an action route is
 * run directly, or an activity route retargets the intent. Otherwise the intent is started as is.
 * Requests no resolver claims pass down the chain.
 */
package tv.danmaku.bili.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.player.MallUriResolverAdapter
import com.bilibili.comm.uriresolver.UriAction
import com.bilibili.comm.uriresolver.UriResolveHttpInfo
import com.bilibili.comm.uriresolver.UriResolveInfo
import com.bilibili.lib.blrouter.RouteInterceptor
import com.bilibili.lib.blrouter.RouteResponse
import com.bilibili.lib.router.ActionRequest
import com.bilibili.lib.router.ActivityRequest
import com.bilibili.lib.router.Router

class UriResolveInterceptor : RouteInterceptor {
    /**
     * Only one resolver is registered, so this list order is also the matching order.
     */
    private val uriResolvers: List<UriAction> = listOf(MallUriResolverAdapter())

    override fun intercept(chain: RouteInterceptor.Chain): RouteResponse {
        val context = chain.context
        val fragment = chain.fragment
        val request = chain.request
        val uri = request.uri
        val intent = resolveIntent(uri, context)

        if (intent != null) {
            // Without intent data the router lookup is skipped and the intent is started as the
            // resolver built it.
            intent.data?.also { data ->
                val actionRequest = Router.getGlobal().createRoute(data)
                if (actionRequest.target != null) {
                    // An action route is committed with extras from the resolved intent and then
                    // from the request, and returns OK without starting any intent.
                    if (actionRequest is ActionRequest<*>) {
                        actionRequest.setContext(context).addExtras(intent.extras).addExtras(request.extras).commit()
                        return RouteResponse(RouteResponse.Code.OK, request)
                    }
                    if (actionRequest is ActivityRequest) {
                        // The intent keeps its action and data but is aimed at the routed activity
                        // class. The route's extras are added first and the request's non-empty
                        // extras after them, so the request's values win on matching keys.
                        intent.setClass(context, actionRequest.target!! as Class<*>)
                        intent.putExtras(actionRequest.extras)
                        val bundle = request.extras
                        if (bundle != null && !bundle.isEmpty) {
                            intent.putExtras(bundle)
                        }
                    }
                }
            }

            // Also reached when the data resolves to no target, or to a request that is neither an
            // action nor an activity; the intent is then started unchanged.
            return try {
                RouteStarter.startIntent(context, fragment, intent, request)
                RouteResponse(RouteResponse.Code.OK, request)
            } catch (e: Exception) {
                RouteResponse(RouteResponse.Code.ERROR, request)
            }
        }

        // Reached only when resolveIntent returns null.
        return chain.proceed(request)
    }

    /**
     * http and https URIs are matched with the HTTP check; every other scheme uses the general
     * check. The first resolver that claims the URI decides the result, even if it builds a null
     * intent; no later resolver is tried.
     */
    private fun resolveIntent(uri: Uri, context: Context): Intent? {
        return if ("http" == uri.scheme || "https" == uri.scheme) {
            val httpInfo = UriResolveHttpInfo(uri)
            for (resolver in uriResolvers) {
                if (resolver.canHandleHttp(httpInfo)) {
                    return resolver.createHttpIntent(context, httpInfo)
                }
            }

            null
        } else {
            val resolveInfo = UriResolveInfo(uri)
            for (resolver in uriResolvers) {
                if (resolver.canHandle(resolveInfo)) {
                    return resolver.createIntent(context, resolveInfo)
                }
            }

            null
        }
    }
}
