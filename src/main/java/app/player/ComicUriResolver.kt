package app.player

import android.content.Context
import android.content.Intent
import com.bilibili.comm.uriresolver.UriAction
import com.bilibili.comm.uriresolver.UriResolveHttpInfo
import com.bilibili.comm.uriresolver.UriResolveInfo
import com.bilibili.lib.router.Router

class ComicUriResolver : UriAction {

    override fun canHandle(uriResolveInfo: UriResolveInfo): Boolean {
        var uri = uriResolveInfo.uri
        // Only the "bilibili" scheme with the "comic" host is handled, and both are compared
        // case-sensitively.
        return uri.scheme == "bilibili" && uri.host == "comic"
    }

    override fun createIntent(context: Context, uriResolveInfo: UriResolveInfo): Intent? {
        // The result of the router action is cast to Intent?, so any other non-null result throws
        // ClassCastException.
        return Router.getGlobal().withContext(context).withExtra("uri", uriResolveInfo.uri.toString()).open("action://comic/resolver") as Intent?
    }

    override fun canHandleHttp(uriResolveHttpInfo: UriResolveHttpInfo): Boolean {
        // Any path and either scheme qualify. Only the host is compared, ignoring case.
        return "manga.bilibili.com".equals(uriResolveHttpInfo.uri.host, ignoreCase = true)
    }

    override fun createHttpIntent(context: Context, uriResolveHttpInfo: UriResolveHttpInfo): Intent? {
        return Router.getGlobal().withContext(context).withExtra("uri", uriResolveHttpInfo.uri.toString()).open("action://comic/resolver") as Intent?
    }

}
