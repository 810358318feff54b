/*
 * Plugs MallUriHandler into the URI resolver's UriAction contract. Each check and intent builder
 * forwards the resolve info's URI to the matching handler method: app-scheme URIs go to isMallUri
 * and resolveIntent, and HTTP ones go to isMallOrShowUri and resolveHttpIntent.
 */
package app.player

import android.content.Context
import android.content.Intent
import com.bilibili.comm.uriresolver.UriAction
import com.bilibili.comm.uriresolver.UriResolveHttpInfo
import com.bilibili.comm.uriresolver.UriResolveInfo

class MallUriResolverAdapter : UriAction {
    override fun canHandle(uriResolveInfo: UriResolveInfo): Boolean {
        return MallUriHandler.isMallUri(uriResolveInfo.uri)
    }

    override fun createIntent(context: Context, uriResolveInfo: UriResolveInfo): Intent? {
        return MallUriHandler.resolveIntent(context, uriResolveInfo.uri)
    }

    override fun canHandleHttp(uriResolveHttpInfo: UriResolveHttpInfo): Boolean {
        return MallUriHandler.isMallOrShowUri(uriResolveHttpInfo.uri)
    }

    override fun createHttpIntent(context: Context, uriResolveHttpInfo: UriResolveHttpInfo): Intent? {
        return MallUriHandler.resolveHttpIntent(context, uriResolveHttpInfo.uri)
    }
}
