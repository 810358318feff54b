/*
 * Launches a prepared Intent for the router interceptors, choosing the launcher from what the
 * caller supplies: a fragment first, then an Activity context, otherwise a plain Context. A
 * non-negative request code selects a for-result start, request.bundle is passed as activity
 * options, and a non-zero animIn or animOut overrides the transition after the start.
 * request.preIntent is used only on the Activity path without a request code, where both intents
 * are started together.
 */
package tv.danmaku.bili.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import com.bilibili.lib.blrouter.RouteRequest

object RouteStarter {
    @JvmStatic
    fun startIntent(context: Context?, fragment: Fragment?, targetIntent: Intent, request: RouteRequest) {
        // With no context, the fragment's host activity stands in. A missing fragment, or one with
        // no activity, throws NullPointerException, which some callers catch and turn into an
        // error response.
        val realContext: Context = if (context == null) {
            fragment?.run {
                activity ?: throw NullPointerException("Context is null.")
            } ?: throw NullPointerException("Cannot open activity without context and fragment.")
        } else {
            context
        }
        if (fragment != null) {
            if (request.requestCode >= 0) {
                fragment.startActivityForResult(targetIntent, request.requestCode, request.bundle)
            } else {
                fragment.startActivity(targetIntent, request.bundle)
            }
            if (request.animIn != 0 || request.animOut != 0) {
                // The override has to follow the start call so it applies to the activity just
                // launched; the !! requires the fragment to still be attached.
                fragment.activity!!.overridePendingTransition(request.animIn, request.animOut)
            }
        } else if (realContext is Activity) {
            if (request.requestCode >= 0) {
                // ActivityCompat passes the options Bundle from JELLY_BEAN and drops it below.
                ActivityCompat.startActivityForResult(realContext, targetIntent, request.requestCode, request.bundle)
            } else if (request.preIntent == null) {
                ContextCompat.startActivity(realContext, targetIntent, request.bundle)
            } else {
                // startActivities stacks the array in order, so the target ends up on top with the
                // pre-intent directly beneath it.
                ContextCompat.startActivities(realContext, arrayOf(request.preIntent, targetIntent), request.bundle)
            }
            if (request.animIn != 0 || request.animOut != 0) {
                realContext.overridePendingTransition(request.animIn, request.animOut)
            }
        } else {
            //not call from activity
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // On this path the options bundle, request code, animations and pre-intent are all
            // unused; only the NEW_TASK-flagged target is started.
            realContext.startActivity(targetIntent)
        }
    }

}
