/*
 * Lets URI resolution route http links through LiveUriResolver: the host check decides whether the
 * link is taken, and the resolver builds the intent, which may be null.
 */
package com.bilibili.norraria.videoliveplayer.routers.action

import android.content.Context
import android.content.Intent
import com.bilibili.comm.uriresolver.UriAction
import com.bilibili.comm.uriresolver.UriResolveHttpInfo
import com.bilibili.comm.uriresolver.UriResolveInfo

class LiveUriHandler : UriAction {
    override fun canHandleHttp(uriResolveHttpInfo: UriResolveHttpInfo): Boolean {
        return LiveUriResolver.isLiveUri(uriResolveHttpInfo.uri)
    }

    override fun createHttpIntent(context: Context, uriResolveHttpInfo: UriResolveHttpInfo): Intent? {
        return LiveUriResolver.resolveIntent(context, uriResolveHttpInfo.uri)
    }

    /**
     * Non-http URIs are always declined here, and createIntent returns null to match.
     */
    override fun canHandle(uriResolveInfo: UriResolveInfo): Boolean {
        return false
    }

    override fun createIntent(context: Context, uriResolveInfo: UriResolveInfo): Intent? {
        return null
    }
}
