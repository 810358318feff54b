/*
 * Resolves links to creator-center pages. canHandle and canHandleHttp decide which URIs are taken,
 * and both create methods pass the full URI as the "uri" extra to the same router action, whose
 * result is cast to an Intent.
 */
package app.player

import android.content.Context
import android.content.Intent
import com.bilibili.comm.uriresolver.UriAction
import com.bilibili.comm.uriresolver.UriResolveHttpInfo
import com.bilibili.comm.uriresolver.UriResolveInfo
import com.bilibili.commons.StringUtils
import com.bilibili.lib.router.Router

/**
 * [com.bilibili.comm.uriresolver.UriAction]扩展,以支持路由跳转创作中心页面
 *
 */
class UperUriResolver : UriAction {
    private val uperHost = "uper"

    /**
     * Scheme and host must both match exactly.
     */
    override fun canHandle(uriResolveInfo: UriResolveInfo): Boolean {
        return StringUtils.equals("bilibili", uriResolveInfo.uri.getScheme())
                && StringUtils.equals(uperHost, uriResolveInfo.uri.getHost())
    }

    override fun createIntent(context: Context, uriResolveInfo: UriResolveInfo): Intent? {
        return Router.getGlobal()
                .withContext(context)
                .withExtra("uri", uriResolveInfo.uri.toString())
                .open("action://uper/router-handler/") as Intent?
    }

    /**
     * Accepts only the member host, and then only a charge or audios page.
     */
    override fun canHandleHttp(uriResolveHttpInfo: UriResolveHttpInfo): Boolean {
        return StringUtils.equals("member.example", uriResolveHttpInfo.uri.getHost())
                && (isChargePage(uriResolveHttpInfo) || isAudiosPage(uriResolveHttpInfo))
    }

    override fun createHttpIntent(context: Context, uriResolveHttpInfo: UriResolveHttpInfo): Intent? {
        return Router.getGlobal()
                .withContext(context)
                .withExtra("uri", uriResolveHttpInfo.uri.toString())
                .open("action://uper/router-handler/") as Intent?
    }

    /**
     * eg. /v/#/charge
     */
    private fun isChargePage(httpInfo: UriResolveHttpInfo): Boolean {
        // The path only needs to start with "/v", while the fragment must equal "/charge". Path
        // "/v/" with fragment "/charge" matches, and so does path "/video" with that fragment.
        return StringUtils.startsWith(httpInfo.uri.getPath(), "/v")
                && "/charge" == httpInfo.uri.getFragment()
    }

    /**
     * eg. /v/#/audios
     */
    private fun isAudiosPage(httpInfo: UriResolveHttpInfo): Boolean {
        // Stricter than isChargePage: the path must be exactly "/v/" and the host is checked
        // again, and a null fragment fails the comparison.
        val uri = httpInfo.uri
        return "member.example" == uri.getHost()
                && "/v/" == uri.getPath()
                && "/audios" == uri.getFragment()
    }


}
