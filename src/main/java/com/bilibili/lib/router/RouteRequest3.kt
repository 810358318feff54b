/*
 * Holds a uri and other routing options, then turns them into a Route from the wrapped Router.
 * Callers set options, often inside a block, then call buildRoute or canRoute. canRoute builds a
 * route the same way and only asks whether it resolved a target.
 */
package com.bilibili.lib.router

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment

class RouteRequest3(private val router: Router) {

    var uri: Uri? = null
        private set
    private var context: Context? = null
    private val extras = Bundle()
    /**
     * -1 means unset, and buildRoute passes the code on only when it differs from -1.
     */
    private var requestCode = -1
    private var defaultUri: Uri? = null
    private var flags = 0
    private var fragment: Fragment? = null

    private var openCallback: Function3<Context, Uri, Bundle, Unit>? = null

    var callback: Function1<Any, Unit>? = null
        private set

    fun uri(uri: Uri) {
        this.uri = uri
    }

    fun canRoute(block: Function1<RouteRequest3, Unit>? = null): Boolean {
        block?.invoke(this)
        // A null uri is checked against the BLANK route instead.
        return buildRoute(uri).getTarget() != null
    }

    fun buildRoute(uri: Uri?): Route {
        if (uri == null) {
            RouterLog.warn("You must set uri before open the route.")
            // Extras, context and callbacks are not applied to this fallback route.
            return router.createRoute(BLANK)
        }

        return router.createRoute(uri).apply {
            addExtras(this@RouteRequest3.extras)
            this@RouteRequest3.context?.let { setContext(it) }
            if (openCallback != null) setCallback(openCallback)
            // Request code, fragment, flags and default uri apply only to ActivityRequest routes.
            // The callback applies only to ActionRequest routes.
            if (this is ActivityRequest) {
                if (this@RouteRequest3.requestCode != -1) setRequestCode(this@RouteRequest3.requestCode)
                this@RouteRequest3.fragment?.let { setFragment(it) }
                addFlags(this@RouteRequest3.flags)
                // defaultUri is passed on unconditionally, so an unset value reaches setUri as
                // null.
                setUri(defaultUri)
            } else if (this is ActionRequest<*> && this@RouteRequest3.callback != null) {
                // The unchecked cast lets any ActionRequest result be delivered to the stored
                // callback as Any.
                @Suppress("UNCHECKED_CAST")
                (this as ActionRequest<Any>).setCallback(Action.ActionCallback<Any> {
                    // the callback is read again when the action delivers its result
                    this@RouteRequest3.callback?.invoke(it)
                })
            }
        }
    }
}
