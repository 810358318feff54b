/*
 * Opens http(s) links in MWebActivity through RouteStarter when the request permits the web
 * runtime. Any other scheme, a request without Runtime.WEB, or a failed launch ends as NOT_FOUND,
 * and chain.proceed is never called.
 */
package tv.danmaku.bili.router

import com.bilibili.lib.blrouter.RouteInterceptor
import com.bilibili.lib.blrouter.RouteResponse
import com.bilibili.lib.blrouter.Runtime
import tv.danmaku.bili.ui.webview.MWebActivity

class WebRouteInterceptor : RouteInterceptor {
    override fun intercept(chain: RouteInterceptor.Chain): RouteResponse {
        val context = chain.context
        val fragment = chain.fragment
        val request = chain.request
        val uri = request.uri
        val scheme = uri.scheme
        if ("http" != scheme && "https" != scheme) {
            return RouteResponse(RouteResponse.Code.NOT_FOUND, request)
        }
        // request.runtimes lists the runtimes the request accepts; without WEB the link is refused
        // rather than opened as a web page.
        if (!request.runtimes.contains(Runtime.WEB)) {
            return RouteResponse(RouteResponse.Code.NOT_FOUND, request)
        }
        val intent = MWebActivity.createIntent(context, uri)
        try {
            RouteStarter.startIntent(context, fragment, intent, request)
            return RouteResponse(RouteResponse.Code.OK, request)
        } catch (ignored: Exception) {
            return RouteResponse(RouteResponse.Code.NOT_FOUND, request)
        }
    }

}
