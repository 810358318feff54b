package app.player

import android.content.Context
import android.content.Intent
import com.bilibili.comm.uriresolver.UriAction
import com.bilibili.comm.uriresolver.UriResolveHttpInfo
import com.bilibili.comm.uriresolver.UriResolveInfo

class SearchUriResolver : UriAction {
    override fun canHandle(uriResolveInfo: UriResolveInfo): Boolean {
        return PegasusUriRouter.isBiliUri(uriResolveInfo.uri)
    }

    override fun createIntent(context: Context, uriResolveInfo: UriResolveInfo): Intent? {
        return PegasusUriRouter.routeUriPath(context, uriResolveInfo.uri)
    }

    override fun canHandleHttp(uriResolveHttpInfo: UriResolveHttpInfo): Boolean {
        // Exact string match, so a host such as "m.bilibili.com" is rejected.
        if ("www.bilibili.com" == uriResolveHttpInfo.uri.host) {
            val httpPath = uriResolveHttpInfo.uri.toString()
            // Passes both the full uri string and its path to the channel-link check.
            return PegasusUriRouter.isChannelLink(httpPath, uriResolveHttpInfo.uri.path)
        }
        return false
    }

    override fun createHttpIntent(context: Context, uriResolveHttpInfo: UriResolveHttpInfo): Intent? {
        return PegasusUriRouter.routeUri(context, uriResolveHttpInfo.uri)
    }
}
