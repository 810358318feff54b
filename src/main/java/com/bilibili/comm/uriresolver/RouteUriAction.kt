package com.bilibili.comm.uriresolver

import android.content.Context
import android.content.Intent
import com.bilibili.lib.router.GroupRouteOpener

/**
 * The link resolver's last action (its default, setDefaultAction): a link that no part's action takes
 * but the app's router does gives a view intent of it, which the resolver's callers hand to the router
 * (IntentResolverAdapter) to open its page or run its action. Any other link gives nothing.
 */
class RouteUriAction : AbstractUriAction() {
    override fun createIntent(context: Context, uriResolveInfo: UriResolveInfo): Intent? {
        val uri = uriResolveInfo.uri
        return if (GroupRouteOpener.canRoute { it.uri(uri) }) Intent(Intent.ACTION_VIEW, uri) else null
    }

    override fun createHttpIntent(context: Context, uriResolveHttpInfo: UriResolveHttpInfo): Intent? = null
}
