/*
 * Handles a router request to open a small app from an Activity and returns an integer status
 * code. Before any dispatch it checks, in order, the app secret, teenager mode,
 * HybridEnv.assertionsEnabled and a 1.5-second repeat throttle. Each check that fails reports an
 * event, may show a toast or a screen, and returns a nonzero code. Otherwise it parses the URI
 * into a JumpParam. A "/fake_home_page_path" URL may reuse an existing task (bringing it to the
 * front) instead of starting a new page. All other URLs start a new page through
 * FastHybridManager.
 */
package com.bilibili.lib.fasthybrid

import android.app.Activity
import android.os.SystemClock
import app.player.TeenagerModeManager
import com.bilibili.teenagersmode.ui.TeenagersModeActivity
import app.player.ToastUtils
import com.bilibili.api.BiliConfig
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.provider.AppStateProxy
import com.bilibili.lib.fasthybrid.report.GameReporter
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2

class SmallAppRouteHandler() : Action<Any> {
    override fun act(request: RouteRequest2?): Any {
        // Codes returned: 0 for a successful dispatch, 1 for a failed or unparsable one, 2 for the
        // app-secret or teenager-mode blocks, 3 when assertions are disabled, and 4 when
        // throttled.
        var result = 0
        val context = request?.context
        val uri = request?.uri
        // A missing context or URI, or a context that is not an Activity, throws instead of
        // returning a code.
        if (context == null || uri == null || context !is Activity) {
            throw IllegalArgumentException("incorrect params")
        } else if (BiliConfig.getAppSecret() == "android_i") {
            // The toast is posted to the main thread because act may be called from another
            // thread.
            MainThread2.runOnMainThreadOrPost {
                ToastUtils.showLong(context, R.string.small_app_area_unsupported)
            }
            SmallAppReporter.reportEvent(
                "smallAppRouter",
                "android_i forbidden",
                kv = *arrayOf("url", (request?.uri?.toString()) ?: "")
            )
            result = 2
        } else if (TeenagerModeManager.getInstance().isTeenagersMode) {
            // In teenager mode the teenager-mode screen is opened instead of the small app.
            context.startActivity(TeenagersModeActivity.createIntent(context, 1))
            result = 2

            SmallAppReporter.reportEvent(
                "smallAppRouter",
                "TeenagersMode forbidden",
                kv = *arrayOf("url", (uri.toString()) ?: "")
            )
        } else if (!HybridEnv.assertionsEnabled) {
            // With assertions disabled, the loading page opens with the OS-unsupported message
            // instead of the app.
            SmallAppReporter.reportEvent(
                "smallAppRouter",
                "version < 19 forbidden",
                kv = *arrayOf("url", (request?.uri?.toString()) ?: "")
            )
            if (context is Activity) {
                context.startActivity(
                    FastHybridManager.createLoadingIntent(
                        context,
                        context.getString(R.string.small_app_os_unsupported),
                        request?.uri.toString()
                    )
                )
            }
            result = 3
        } else if (SystemClock.elapsedRealtime() - lastDispatchTime <= 1500) {
            // ignore repeated launches within 1.5 seconds
            SmallAppReporter.reportEvent(
                "smallAppRouter",
                "fastClick forbidden",
                kv = *arrayOf("url", (request?.uri?.toString()) ?: "")
            )
            // lastDispatchTime changes only after a successful dispatch. After a success at
            // elapsedRealtime 10,000, a request at 11,400 (difference 1,400) returns 4, while one
            // at 11,600 proceeds.
            result = 4
        } else {
            SmallAppReporter.reportEvent(
                "smallAppRouter",
                "start dispatch",
                kv = *arrayOf("url", (request?.uri?.toString()) ?: "")
            )
            val activity: Activity = context
            var success: Boolean
            // When parse returns null, the lambda after ?: runs and sets result to 1.
            JumpParam.CREATOR.parse(uri.toString())?.let {
                SmallAppReporter.recordNode(it.id, "start", true)
                if (it.pageUrl.startsWith("/fake_home_page_path")) {
                    // The task state tells whether a task for this app already exists (taskID >
                    // 0), which app it belongs to (cid), and its top activity.
                    val state = AppStateProxy.getTaskState(it.id, context)
                    // A game with a live task for the same app is resumed hot: its top activity
                    // receives the jump and its task is brought forward. If the caller already
                    // runs in that task, nothing is launched, yet the attempt still counts as a
                    // success.
                    success = if (it.isGame && state.taskID > 0 && state.cid == it.id) {
                        if (activity.taskId != state.taskID) {

                            SmallAppRouter.emitJump(
                                it,
                                state.topActivity,
                                1
                            )
                            SmallAppRouter.bringTaskToFront(
                                activity,
                                state.taskID
                            )
                            GameReporter.reportType(it, "game_launch_hot")
                            SmallAppReporter.reportEvent(
                                "launch",
                                "router", it.id,
                                kv = *arrayOf<String>(*arrayOf("url", ("") ?: ""), *arrayOf("url", it.originalUrl, "type", "game", "ishot", "true"))
                            )
                            activity.overridePendingTransition(
                                R.anim.small_app_activity_slide_in_bottom,
                                R.anim.small_app_activity_scale_small
                            )
                        }
                        true
                    } else if (state.taskID > 0 && !state.shouldClearTask) {

                        if (activity.taskId == state.taskID) {

                            if (it.isGame) {
                                GameReporter.reportType(it, "game_launch_cold")
                                SmallAppReporter.reportEvent(
                                    "launch",
                                    "router", it.id,
                                    kv = *arrayOf<String>(*arrayOf("url", ("") ?: ""), *arrayOf("url", it.originalUrl, "type", "game", "ishot", "false"))
                                )
                            }
                            FastHybridManager.startAppPage(
                                activity,
                                "${uri}"
                            )
                        } else {

                            if (it.isGame) {
                                GameReporter.reportType(it, "game_launch_hot")
                                SmallAppReporter.reportEvent(
                                    "launch",
                                    "router", it.id,
                                    kv = *arrayOf<String>(*arrayOf("url", ("") ?: ""), *arrayOf("url", it.originalUrl, "type", "game", "ishot", "true"))
                                )
                            }
                            SmallAppRouter.emitJump(
                                it,
                                state.topActivity,
                                1
                            )
                            SmallAppRouter.bringTaskToFront(
                                activity,
                                state.taskID
                            )
                            activity.overridePendingTransition(
                                R.anim.small_app_activity_slide_in_bottom,
                                R.anim.small_app_activity_scale_small
                            )
                            true
                        }
                    } else {
                        // With no reusable task, or one marked to be cleared, the app starts cold
                        // with a new page.
                        if (it.isGame) {
                            GameReporter.reportType(it, "game_launch_cold")
                            SmallAppReporter.reportEvent(
                                "launch",
                                "router", it.id,
                                kv = *arrayOf<String>(*arrayOf("url", ("") ?: ""), *arrayOf("url", it.originalUrl, "type", "game", "ishot", "false"))
                            )
                        }

                        FastHybridManager.startAppPage(activity, "${uri}")
                    }
                } else {
                    // Any other page URL always starts a new page, whatever task state exists.
                    success =
                        FastHybridManager.startAppPage(activity, "${uri}")
                }
                if (success) {
                    lastDispatchTime = SystemClock.elapsedRealtime()
                    SmallAppReporter.reportEvent(
                        "smallAppRouter",
                        "end dispatch OK",
                        kv = *arrayOf("url", (uri.toString()) ?: "")
                    )
                    result = 0
                } else {
                    SmallAppReporter.reportEvent(
                        "smallAppRouter",
                        "end dispatch fail",
                        kv = *arrayOf("url", (uri.toString()) ?: "")
                    )
                    result = 1
                }
            } ?: {
                result = 1
            }()
        }
        return result
    }

    companion object {
        /**
         * Held in the companion, so the throttle is shared by every handler instance. Starting at
         * 0, it lets the first request through unless elapsedRealtime is still at most 1,500 ms.
         */
        private var lastDispatchTime = 0L
    }
}
