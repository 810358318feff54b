/*
 * Maps special URIs to app screens before later interceptors see them: the bilibili
 * external-target host, certain http(s) hosts and URLs, and the blshortcut and abiliav schemes.
 * Without request.preIntent, handleRoute opens the destination directly through the global Router
 * or startActivity and answers OK or ERROR. With a pre-intent, resolveExternalIntent repeats most
 * of the same matching but only builds an Intent, which intercept launches via RouteStarter so
 * that both start together. intentForRoute converts a legacy activity route into that Intent.
 * Anything unmatched goes to chain.proceed.
 */
package tv.danmaku.bili.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Base64
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.app.history.ui.HistoryFragmentV2
import com.bilibili.base.BiliContext
import com.bilibili.bilienv.EnvModuleRegistry
import com.bilibili.commons.StringUtils
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.blrouter.RouteInterceptor
import com.bilibili.lib.blrouter.RouteRequest
import com.bilibili.lib.blrouter.RouteResponse
import com.bilibili.lib.infoeyes.InfoEyesManager
import com.bilibili.lib.router.ActivityRequest
import com.bilibili.lib.router.Router
import com.bilibili.lib.ui.StubSingleFragmentActivity
import com.bilibili.teenagersmode.ui.TeenagersModeActivity
import app.player.ErrorReporter2
import app.player.TeenagerModeManager
import java.net.URLDecoder
import tv.danmaku.bili.ui.freedata.FreeDataUrlHelper
import tv.danmaku.bili.ui.pay.MPayActivity

class SchemeInterceptor : RouteInterceptor {
    override fun intercept(chain: RouteInterceptor.Chain): RouteResponse {
        val context = chain.context
        val request = chain.request
        val uri = request.uri
        // Direct launches happen in handleRoute; a request with a pre-intent instead needs a
        // single target Intent so that RouteStarter can start it alongside the pre-intent.
        if (request.preIntent == null) {
            return handleRoute(context, request, chain)
        }
        // A null Intent means no special mapping applies, so the request continues down the chain.
        // A launch exception is reported as NOT_FOUND rather than rethrown.
        val intent = resolveExternalIntent(context, uri)
        if (intent != null) {
            try {
                RouteStarter.startIntent(context, chain.fragment, intent, request)
                return RouteResponse(RouteResponse.Code.OK, request)
            } catch (ignored: Exception) {
                return RouteResponse(RouteResponse.Code.NOT_FOUND, request)
            }
        }
        return chain.proceed(request)
    }

    private fun handleRoute(context: Context, request: RouteRequest, chain: RouteInterceptor.Chain): RouteResponse {
        val uri = request.uri
        val scheme = uri.scheme
        if ("bilibili" == scheme) {
            val host = uri.host
            // Any external URI with a target is reported before dispatch, including one with an
            // unknown target. A missing, empty or unknown target ends in ERROR.
            if ("external" == host) {
                val action = uri.getQueryParameter("target")
                if (!TextUtils.isEmpty(action)) {
                    InfoEyesManager.getInstance().report(false, "000225", "mi_search", null, action)
                    when (action) {
                        //搜索
                        "search" -> {
                            Router.getGlobal().withContext(context).getInstance<Any>("bilibili://search")
                            return RouteResponse(RouteResponse.Code.OK, request)
                        }
                        "rank" -> {
                            Router.getGlobal().withContext(context).getInstance<Any>("bilibili://rank")
                            return RouteResponse(RouteResponse.Code.OK, request)
                        }
                        //扫一扫
                        "scan" -> {
                            Router.getGlobal().withContext(context).getInstance<Any>("bilibili://qrscan")
                            return RouteResponse(RouteResponse.Code.OK, request)
                        }
                        //历史记录
                        "history" -> {
                            // History is opened by wrapping the history fragment in a stub host
                            // activity, with null fragment arguments, rather than through a route.
                            context.startActivity(StubSingleFragmentActivity.createIntent(context, HistoryFragmentV2::class.java, null))
                            return RouteResponse(RouteResponse.Code.OK, request)
                        }
                        //离线
                        "offline" -> {
                            Router.getGlobal().withContext(context).getInstance<Any>("activity://main/download-list")
                            return RouteResponse(RouteResponse.Code.OK, request)
                        }
                        else -> return RouteResponse(RouteResponse.Code.ERROR, request, "unknown external scheme")
                    }
                }
                //target为空时也返回错误
                return RouteResponse(RouteResponse.Code.ERROR, request, "unknown external scheme")
            }
            // In the main process, other bilibili URIs are offered to the debug-environment
            // module. Its check action receives the URI as targetUri and may return a replacement
            // route, which is then opened. A null or empty answer falls through to the later
            // checks.
            if (BiliContext.isMainProcess2()) {
                val regitry = EnvModuleRegistry.instance()
                if (regitry != null) {
                    val target = regitry.router.withContext(context).withExtra("targetUri", uri.toString()).open("action://debugenv/check") as String?
                    if (!TextUtils.isEmpty(target)) {
                        regitry.router.withContext(context).getInstance<Any>(target)
                        return RouteResponse(RouteResponse.Code.OK, request)
                    }
                }
            }
        }
        if ("https" == scheme || "http" == scheme) {
            val host = uri.host
            if ("link.bilibili.com" == host) {
                val path = uri.path!!
                if (path.startsWith("/h5/im/app")) {
                    val params = uri.getQueryParameter("params")
                    if (!TextUtils.isEmpty(params)) {
                        var info: JSONObject? = null
                        try {
                            // params is URL-decoded, Base64-decoded as a single unwrapped block
                            // and parsed as UTF-8 JSON. Any failure is reported and leaves info
                            // null, so the link falls through. Only type 1 with a positive id
                            // opens group detail; for example, {"type":1,"id":42} passes groupId
                            // 42.
                            val decode = Base64.decode(URLDecoder.decode(params), Base64.NO_WRAP)
                            info = JSON.parseObject(String(decode, Charsets.UTF_8))
                        } catch (e: Exception) {
                            ErrorReporter2.report(e)
                        }
                        if (info != null) {
                            val groupType = info.getIntValue("type")
                            val groupId = info.getLongValue("id")
                            if(groupType == 1 && groupId > 0){
                                Router.getGlobal().withContext(context).withExtra("groupId", groupId).getInstance<Any>("activity://im/groupDetail")
                                return RouteResponse(RouteResponse.Code.OK, request)
                            }
                        }
                    }
                }
            }
            if ("app.bilibili.com" == host) {
                val aid = uri.getQueryParameter("aid")
                if (!TextUtils.isEmpty(aid)) {
                    val open_dl = uri.getQueryParameter("opendownload")
                    // aid is inserted as given. When opendownload is absent, the string template
                    // writes open_dl=null.
                    Router.getGlobal().withContext(context).getInstance<Any>("bilibili://video/$aid?open_dl=$open_dl")
                    return RouteResponse(RouteResponse.Code.OK, request)
                }
            }
            if (FreeDataUrlHelper.isSupportedUrl(uri.toString())) {
                context.startActivity(FreeDataUrlHelper.buildIntent(context, uri.toString()))
                return RouteResponse(RouteResponse.Code.OK, request)
            }
            // Teenager-mode URLs are handed to TeenagerModeManager.enter instead of being routed.
            if (TeenagerModeManager.getInstance().isTeenagersUrl(uri.toString())) {
                TeenagerModeManager.getInstance().enter(context)
                return RouteResponse(RouteResponse.Code.OK, request)
            }
            // The instance check keeps a pay URI opened from within MPayActivity from starting
            // another one; such a URI falls through to the later checks. A logged-out account gets
            // ERROR.
            if (MPayActivity.isMPayUri(uri) && !MPayActivity::class.java.isInstance(context)) {
                val account = BiliAccount.get(context)
                if (!account.isLoggedIn) {
                    return RouteResponse(RouteResponse.Code.ERROR, request, "not login for MPay")
                }
                // The VIEW action keeps the original URI as data while the explicit class pins the
                // target to MPayActivity.
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.setClass(context, MPayActivity::class.java)
                context.startActivity(intent)
                return RouteResponse(RouteResponse.Code.OK, request)
            }
        }
        // blshortcut dispatches on the host name, and any other host ends in ERROR instead of
        // reaching later interceptors.
        val host = uri.host
        if ("blshortcut" == scheme) {
            when {
                StringUtils.isEqual("search", host) -> {
                    Router.getGlobal().withContext(context).getInstance<Any>("activity://main/stardust-search")
                    return RouteResponse(RouteResponse.Code.OK, request, "")
                }
                StringUtils.isEqual("download-list", host) -> {
                    Router.getGlobal().withContext(context).getInstance<Any>("activity://main/download-list")
                    return RouteResponse(RouteResponse.Code.OK, request)
                }
                else -> return RouteResponse(RouteResponse.Code.ERROR, request, "unknown blshortcut")
            }
        }
        if ("abiliav" == scheme) {
            val av = StringUtils.trimPrefix(host, "av")
            if (!TextUtils.isEmpty(av) && TextUtils.isDigitsOnly(av)) {
                val uri = Uri.parse("bilibili://video").buildUpon().appendPath(av).build()
                Router.getGlobal().withContext(context).open(uri)
                return RouteResponse(RouteResponse.Code.OK, request)
            } else {
                return RouteResponse(RouteResponse.Code.ERROR, request, "unknown abiliav")
            }
        }
        return chain.proceed(request)
    }

    /**
     * Builds, without starting anything, the Intent that the matching in handleRoute leads to. It
     * returns null when nothing matches or the route has no activity target. Unlike handleRoute,
     * unknown or bad input returns null rather than ERROR, so intercept passes it down the chain.
     * Teenager URLs open TeenagersModeActivity directly, and the debug-environment lookup is not
     * done here.
     */
    private fun resolveExternalIntent(context: Context, uri: Uri): Intent? {
        val scheme = uri.scheme
        if ("bilibili" == scheme && "external" == uri.host) {
            val action = uri.getQueryParameter("target")
            if (!TextUtils.isEmpty(action)) {
                // The report is sent for any non-empty target, even one that then matches no case
                // and returns null.
                InfoEyesManager.getInstance().report(false, "000225", "mi_search", null, action)
                when (action) {
                    //搜索
                    "search" -> return intentForRoute(context, "bilibili://search")
                    "rank" -> return intentForRoute(context, "bilibili://rank")
                    //扫一扫
                    "scan" -> return intentForRoute(context, "bilibili://qrscan")
                    //历史记录
                    "history" -> return StubSingleFragmentActivity.createIntent(context, HistoryFragmentV2::class.java, null)
                    //离线
                    "offline" -> return intentForRoute(context, "activity://main/download-list")
                }
            }

            //target为空或未知时返回null
            return null
        }
        if ("https" == scheme || "http" == scheme) {
            val host = uri.host
            if ("link.bilibili.com" == host) {
                val path = uri.path!!
                if (path.startsWith("/h5/im/app")) {
                    val params = uri.getQueryParameter("params")
                    if (!TextUtils.isEmpty(params)) {
                        var info: JSONObject? = null
                        try {
                            val decode = Base64.decode(URLDecoder.decode(params), Base64.NO_WRAP)
                            info = JSON.parseObject(String(decode, Charsets.UTF_8))
                        } catch (e: Exception) {
                            ErrorReporter2.report(e)
                        }
                        if (info != null) {
                            val groupType = info.getIntValue("type")
                            val groupId = info.getLongValue("id")
                            if(groupType == 1 && groupId > 0){
                                // ?. keeps a null from intentForRoute and adds groupId only to a
                                // real Intent.
                                return intentForRoute(context, "activity://im/groupDetail")?.putExtra("groupId", groupId)
                            }
                        }
                    }
                }
            }
            if ("app.bilibili.com" == host) {
                val aid = uri.getQueryParameter("aid")
                if (!TextUtils.isEmpty(aid)) {
                    val open_dl = uri.getQueryParameter("opendownload")
                    return intentForRoute(context, "bilibili://video/" + aid + "?open_dl=" + open_dl)
                }
            }
            if (FreeDataUrlHelper.isSupportedUrl(uri.toString())) {
                return FreeDataUrlHelper.buildIntent(context, uri.toString())
            }
            if (TeenagerModeManager.getInstance().isTeenagersUrl(uri.toString())) {
                return TeenagersModeActivity.createIntent(context, 1)
            }
            // Here a logged-out account yields null and the request proceeds down the chain, and
            // there is no check for already being inside MPayActivity.
            if (MPayActivity.isMPayUri(uri)) {
                val account = BiliAccount.get(context)
                if (account.isLoggedIn) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.addCategory(Intent.CATEGORY_DEFAULT)
                    intent.setClass(context, MPayActivity::class.java)
                    return intent
                }
            }
        }
        val host = uri.host
        if ("blshortcut" == scheme) {
            when {
                StringUtils.isEqual("search", host) -> return intentForRoute(context, "activity://main/stardust-search")
                StringUtils.isEqual("download-list", host) -> return intentForRoute(context, "activity://main/download-list")
            }
        }
        if ("abiliav" == scheme) {
            val av = StringUtils.trimPrefix(host, "av")
            if (!TextUtils.isEmpty(av) && TextUtils.isDigitsOnly(av)) {
                val videoUri = Uri.parse("bilibili://video").buildUpon().appendPath(av).build()
                return intentForRoute(context, videoUri.toString())
            } else {
                return null
            }
        }
        return null
    }

    /**
     * Looks up a legacy route and, for an activity route with a target, returns an explicit Intent
     * to that class carrying the route's extras. Action routes and unmapped routes give null.
     */
    private fun intentForRoute(context: Context, route: String): Intent? {
        val request = Router.getGlobal().createRoute(route)
        var intent: Intent? = null
        if (request is ActivityRequest) {
            if (request.target != null) {
                intent = Intent(context, request.target as Class<*>)
                intent.putExtras(request.extras)
            }
        }
        return intent
    }
}
