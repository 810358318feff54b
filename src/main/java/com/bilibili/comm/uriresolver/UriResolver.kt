/*
 * Turns a uri into an Intent using the single RouterConfig set at startup. resolve filters by
 * scheme and sends http and https uris to resolveWeb. Other schemes go to the first action whose
 * canHandle accepts them, then to the fallback. Until setConfig is called, both methods return
 * null for every uri except http and https routes that the global Router resolves.
 */
package com.bilibili.comm.uriresolver

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bilibili.lib.router.ActivityRequest
import com.bilibili.lib.router.Router

object UriResolver {


    private var config: RouterConfig? = null

    @JvmStatic
    fun setConfig(cfg: RouterConfig) {
        // Only the first config is kept, and later calls are ignored.
        if (config == null) {
            this.config = cfg
        }
    }

    fun resolve(context: Context, uri: Uri, withPackage: Boolean): Intent? {
        var intent: Intent? = null

        config?.let {
            if (it.schemes.contains(uri.scheme)) {
                // Because resolveWeb already tries the fallback's createHttpIntent, the fallback's
                // createIntent here runs only if that also gave null.
                intent = if (uri.scheme == "http" || uri.scheme == "https") {
                    this.resolveWeb(context, uri) ?: it.fallbackAction?.createIntent(
                        context,
                        UriResolveInfo(uri, withPackage)
                    )
                } else {
                    val uriResolveInfo = UriResolveInfo(uri, withPackage)
                    // Actions are tried in the order they were added, and only the first one that
                    // accepts the uri creates the intent.
                    val quury = it.actions.find {
                        it.canHandle(uriResolveInfo)
                    }?.createIntent(context, uriResolveInfo)
                    quury ?: it.fallbackAction?.createIntent(context, uriResolveInfo)
                }
                // An intent that already names a package keeps it, and a null intent stays null.
                if (withPackage && intent?.`package` == null) {
                    intent?.`package` = context.packageName
                }
            }
        }
        return intent
    }

    fun resolveWeb(context: Context, uri: Uri): Intent? {
        var intent: Intent? = null
        if (uri.scheme == "http" || uri.scheme == "https") {
            val uriResolveInfo = UriResolveHttpInfo(uri)
            intent = config?.actions?.find {
                it.canHandleHttp(uriResolveInfo)
            }?.createHttpIntent(context, uriResolveInfo)

            // A direct activity route here replaces any intent an action produced above.
            val request = Router.getGlobal().createRoute(uri)
            // only routes of exactly the activity request type are opened directly
            if (ActivityRequest::class.java == request.javaClass && request.target != null) {
                intent = Intent(context, request.target as Class<*>)
                intent.putExtras(request.extras)
                // Only for this one target class does the intent also carry the original uri as
                // its data.
                if ((request.target as Class<*>).canonicalName == "com.bilibili.pegasus.web.HotWeeklyWebActivity") {
                    intent.data = uri
                }
            }

            return intent ?: config?.fallbackAction?.createHttpIntent(context, uriResolveInfo)
        }
        return intent
    }

}
