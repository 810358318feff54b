/*
 * Receives an outside intent, waits until the app is ready, turns the intent into a target URI,
 * routes it and then closes itself. onCreate records whether the app was already in the
 * foreground. LaunchUtils.runWhenReady then runs dispatchIntent and finish. handleIntent uses that
 * flag to pick a path. On a cold start it opens the splash screen or routes with MainActivityV2 as
 * a pre-intent. On a warm start it routes directly.
 */
package tv.danmaku.bili.ui.intent

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import app.player.ToastHelper

import com.bilibili.base.BiliContext
import com.bilibili.lib.blrouter.RouteRequest
import com.bilibili.lib.blrouter.RouteResponse
import com.bilibili.lib.router.Router

import tv.danmaku.bili.MainActivityV2
import tv.danmaku.bili.ui.splash.LaunchUtils
import tv.danmaku.bili.ui.splash.SplashActivity

class IntentHandlerActivity : Activity() {

    /**
     * Set once in onCreate and only read later in handleIntent, so it reflects the foreground
     * state at creation, not at dispatch time.
     */
    private var appStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Read before super.onCreate, so the value is taken before this activity's own creation
        // runs.
        appStarted = BiliContext.isInForeground()
        super.onCreate(savedInstanceState)
        // Dispatch and finish happen only when LaunchUtils invokes this block, so the activity
        // stays open until then.
        LaunchUtils.runWhenReady(this) {
            dispatchIntent(this@IntentHandlerActivity, intent)
            finish()
        }
    }

    private fun handleIntent(intent: Intent) {
        // When relaunched from recents, the intent's data is ignored and the main screen opens
        // instead.
        if (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY != 0) {
            startActivity(Intent(this@IntentHandlerActivity, MainActivityV2::class.java))
        } else {
            // The target comes from the intent data, or else from a "uri" string extra. If neither
            // exists, nothing is started and the activity just finishes.
            var uri = intent.data
            if (uri == null) {
                val `in` = intent.extras
                if (`in` != null) {
                    val uriString = `in`.getString("uri")
                    if (uriString != null) {
                        uri = Uri.parse(uriString)
                    }
                }
            }
            if (uri != null) {
                // A "blank" host is never routed. It only triggers the cm_mark action when that
                // query parameter is non-empty, and opens the splash screen on a cold start.
                if ("blank" == uri.host) {
                    val bproof_level = uri.getQueryParameter("cm_mark")
                    if (!TextUtils.isEmpty(bproof_level)) {
                        // Called for its side effect only; the returned instance is discarded.
                        Router.getGlobal().withContext(this@IntentHandlerActivity).withExtra("uri", uri.toString()).getInstance<Any>(
                                "action://ad/cm-mark")
                    }
                    if (!appStarted) {
                        startActivity(Intent(this@IntentHandlerActivity, SplashActivity::class.java))
                    }
                } else {
                    val resp: RouteResponse
                    if (appStarted) {
                        resp = com.bilibili.lib.blrouter.Router.route(RouteRequest.Builder(uri).build(),
                                this@IntentHandlerActivity)
                    } else {
                        // On a cold start the router is given a MainActivityV2 intent through
                        // setPreIntent, alongside the target.
                        val preIntent = Intent(this@IntentHandlerActivity, MainActivityV2::class.java)
                        resp = com.bilibili.lib.blrouter.Router.route(RouteRequest.Builder(uri).setPreIntent(preIntent).build(),
                                this@IntentHandlerActivity)
                    }
                    if (!resp.isOk()) {
                        // The toast shows the whole intent's toString, not just the URI.
                        ToastHelper.showShort(this@IntentHandlerActivity, "Invalid target: " + intent.toString())
                    }
                }
            }
        }
    }

    companion object {

        fun dispatchIntent(activity: IntentHandlerActivity, intent: Intent) {
            activity.handleIntent(intent)
        }
    }
}
