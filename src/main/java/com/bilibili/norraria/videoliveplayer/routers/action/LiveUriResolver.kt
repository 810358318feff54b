/*
 * Decides whether an http link on the stream.example host belongs to live, and which activity
 * opens it. A path that is one numeric segment, or h5 followed by a numeric segment, is left
 * unresolved. Every other path opens either the hybrid web activity or the globally routed browser
 * activity, with the original URI as the intent data.
 */
package com.bilibili.norraria.videoliveplayer.routers.action

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.player.TeenagerModeManager
import com.bilibili.lib.router.ActivityRequest
import com.bilibili.lib.router.Router
import com.norraria.norraria.liveweb.ui.LiveHybridWebViewActivity

object LiveUriResolver {

    fun isLiveUri(uri: Uri?): Boolean {
        return uri != null && "stream.example" == uri.host
    }

    fun resolveIntent(context: Context, uri: Uri): Intent? {
        return resolveIntentForUri(context, uri)
    }

    // Numeric room paths are not resolved here
    private fun resolveIntentForUri(context: Context, uri: Uri): Intent? {
        return if (!isNumericOrH5Path(uri)) buildIntent(uri, context) else null
    }

    private fun isNumericOrH5Path(uri: Uri): Boolean {
        val roomIdSegment = getRoomIdSegment(uri)
        val h5Segment = getH5Segment(uri)
        // For example, /123 and /h5/123 match and resolve to null, while /abc, /h5/abc and /a/b/c
        // do not match and go on to buildIntent.
        return roomIdSegment != null && TextUtils.isDigitsOnly(roomIdSegment)
                || h5Segment != null && TextUtils.isDigitsOnly(h5Segment)
    }

    private fun getRoomIdSegment(uri: Uri): String? {
        return if (uri.path != null && uri.pathSegments.size == 1) uri.pathSegments[0] else null
    }

    private fun getH5Segment(uri: Uri): String? {
        return if (uri.path != null) if (uri.pathSegments.size == 2 && "h5" == uri.pathSegments[0]) uri.pathSegments[1] else null else null
    }

    private fun buildIntent(uri: Uri, context: Context): Intent? {
        var intent: Intent? = null
        // The hybrid web activity is chosen when either webview query flag is "1" or teenager mode
        // is on for "live"; otherwise the browser route decides.
        val clazz: Class<*>? = if (hasLiveWebViewQuery(uri)
                || TeenagerModeManager.getInstance().isEnabled("live"))
            LiveHybridWebViewActivity::class.java
        else
            findBrowserClass()
        if (clazz != null) {
            intent = Intent(context, clazz)
            intent!!.data = uri
        }
        return intent
    }

    private fun hasLiveWebViewQuery(uri: Uri): Boolean {
        return "1" == uri.getQueryParameter("is_live_webview") || "1" == uri.getQueryParameter("is_live_full_webview")
    }

    private fun findBrowserClass(): Class<*>? {
        val route = Router.getGlobal().createRoute("bilibili://browser")
        // The target is used only when the route is exactly an ActivityRequest and has a target.
        // Otherwise this returns null and buildIntent returns no intent.
        return if (route.target != null && ActivityRequest::class.java == route.javaClass) route.target as Class<*> else null
    }
}
