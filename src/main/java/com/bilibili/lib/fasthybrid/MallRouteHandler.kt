/*
 * Turns a router request carrying a URL in its "mallHttpUrl" extra into an Intent for the
 * small-app containers. act hands the request to createIntent, which checks the app secret,
 * teenager mode and HybridEnv.assertionsEnabled in that order, and only when all pass calls
 * translateMallToSmallApp. That method accepts http or https URLs on mall.bilibili.com whose path
 * starts with "/miniapp/" or "/minigame/", chooses a target activity with the SmallAppRouter
 * matchers, and stores the rewritten route in the "route_uri_actual" extra. A null result means
 * there is nothing to open.
 */
package com.bilibili.lib.fasthybrid

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.player.ErrorReporter2
import app.player.TeenagerModeManager
import app.player.ToastHelper
import com.bilibili.api.BiliConfig
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.biz.CommContainerActivity
import com.bilibili.lib.fasthybrid.container.SADispatcherActivity
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.router.Action
import com.bilibili.lib.router.RouteRequest2
import com.bilibili.teenagersmode.ui.TeenagersModeActivity
import tv.danmaku.android.log.BLog

class MallRouteHandler : Action<Any> {
    /**
     * Returns whatever createIntent builds, null included.
     */
    override fun act(request: RouteRequest2?): Intent? {

        return createIntent(request)
    }

    /**
     * A missing context or URL throws IllegalArgumentException rather than yielding null.
     */
    private fun createIntent(request: RouteRequest2?): Intent? {
        var intent: Intent?
        val context = request?.context
        val url = request?.extras?.getString("mallHttpUrl")
        if (context == null || url == null) {
            throw java.lang.IllegalArgumentException("incorrect params")
        }
        // For this app secret the user only sees a toast, shown via MainThread2, and no intent is
        // returned.
        if (BiliConfig.getAppSecret() == "android_i") {
            MainThread2.runOnMainThreadOrPost { ToastHelper.showLong(request!!.context, AppResources.string.small_app_area_unsupported) }
            intent = null
        } else if (TeenagerModeManager.getInstance().isTeenagersMode) {
            // In teenager mode the user is sent to TeenagersModeActivity instead, and the blocked
            // URL is reported to the sentinel.
            intent = TeenagersModeActivity.createIntent(context, 1)
            // An Application context has no task of its own, so the activity must start in a new
            // task; assigning flags replaces any already set.
            if (context is Application) {
                intent!!.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            SmallAppReporter.sentinel.newLog("TeenagerMod", url).report()
        } else {
            // When HybridEnv.assertionsEnabled is false, an Activity caller gets a loading intent
            // with the unsupported message and the original URL, and any other context gets null.
            if (!HybridEnv.assertionsEnabled) {
                SmallAppReporter.logWarning("saManager", "unsupported version < 19 os, jump to backup url", null, null, false)
                intent = if (context is Activity) {
                    val msg = context.getString(AppResources.string.small_app_os_unsupported)
                    FastHybridManager.createLoadingIntent(context, msg, url)
                } else {
                    null
                }
                return intent
            }

            intent = translateMallToSmallApp(url,context)
        }
        return intent
    }

    /**
     * Returns null when the URL is not an http or https mall.bilibili.com URL under "/miniapp/" or
     * "/minigame/", or when anything inside throws.
     */
    fun translateMallToSmallApp( url: String,context: Context): Intent? {

        var intent: Intent? = null

        try {
            val uri = Uri.parse(url)
            val path = uri.path
            // The about and company matchers open CommContainerActivity with a fixed applet
            // scheme; every other miniapp path goes through SADispatcherActivity.
            if ("mall.bilibili.com" == uri.host && ("http" == uri.scheme || "https" == uri.scheme) && path != null && path.startsWith("/miniapp/")) {
                //小程序
                if (SmallAppRouter.appletAboutMatcher.match(uri) > 0) {
                    //指定小程序id相关的URL
                    val id = url.substring(url.indexOf("/miniapp/"))


                    intent = Intent(context, CommContainerActivity::class.java)
                    val prefix = "/miniapp/"
                    val appId = id.substring(prefix.length)
                    intent.putExtra("route_uri_actual", "bilibili://smallapp/applet/" + appId)

                    // Starting an activity from a non-Activity context needs
                    // FLAG_ACTIVITY_NEW_TASK; a warning is logged because task placement may then
                    // differ from what the caller expects.
                    if (context !is Activity) {
                        BLog.w("fastHybrid", "user application to start small app, may cause invalid task behavior")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                } else if (SmallAppRouter.appletCompanyMatcher.match(uri) > 0) {
                    //企业小程序
                    val id = url.substring(url.indexOf("/miniapp/"))
                    // Company applets use the same container and the same scheme as the about
                    // branch.
                    intent = Intent(context, CommContainerActivity::class.java)
                    val prefix = "/miniapp/"
                    val appId = id.substring(prefix.length)
                    intent.putExtra("route_uri_actual", "bilibili://smallapp/applet/" + appId)

                    if (context !is Activity) {
                        BLog.w("fastHybrid", "user application to start small app, may cause invalid task behavior")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                } else {
                    //通用小程序路由
                    val id = url.substring(url.indexOf("/miniapp/"))
                    intent = Intent(context, SADispatcherActivity::class.java)
                    val prefix = "/miniapp/"
                    val appId = id.substring(prefix.length)
                    //以指定路由作为实际要打开的app
                    intent.putExtra("route_uri_actual", SmallAppRouter.buildSchemeUri(appId, false, false))

                    if (context !is Activity) {
                        BLog.w("fastHybrid", "user application to start small app, may cause invalid task behavior")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }

            } else if ("mall.bilibili.com" == uri.host && ("http" == uri.scheme || "https" == uri.scheme) && path != null && path.startsWith("/minigame/")) {

                // Mirrors the miniapp branch with the "/minigame/" prefix and the game scheme in
                // place of the applet one.
                if (SmallAppRouter.gameAboutMatcher.match(uri) > 0) {
                    val id = url.substring(url.indexOf("/minigame/"))
                    intent = Intent(context, CommContainerActivity::class.java)
                    val prefix = "/minigame/"
                    // The prefix is 10 characters, so ".../minigame/g1" gives gameId "g1".
                    val gameId = id.substring(prefix.length)
                    intent.putExtra("route_uri_actual", "bilibili://smallapp/game/" + gameId)

                    if (context !is Activity) {
                        BLog.w("fastHybrid", "user application to start small app, may cause invalid task behavior")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                } else if (SmallAppRouter.gameCompanyMatcher.match(uri) > 0) {
                    //企业小游戏
                    val id = url.substring(url.indexOf("/minigame/"))
                    intent = Intent(context, CommContainerActivity::class.java)
                    val prefix = "/minigame/"
                    val gameId = id.substring(prefix.length)
                    intent.putExtra("route_uri_actual", "bilibili://smallapp/game/" + gameId)

                    if (context !is Activity) {
                        BLog.w("fastHybrid", "user application to start small app, may cause invalid task behavior")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                } else {
                    //通用小程序路由
                    val id = url.substring(url.indexOf("/minigame/"))
                    intent = Intent(context, SADispatcherActivity::class.java)
                    val prefix = "/minigame/"
                    val gameId = id.substring(prefix.length)
                    //以指定路由作为实际要打开的app
                    intent.putExtra("route_uri_actual", SmallAppRouter.buildSchemeUri(gameId, true, false))

                    if (context !is Activity) {
                        BLog.w("fastHybrid", "user application to start small app, may cause invalid task behavior")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
            // Any exception is reported both as an event and to ErrorReporter2, and the method
            // returns null instead of rethrowing.
            SmallAppReporter.reportEvent("other", "translateMallToSmallApp", "", ex.message)
            ErrorReporter2.report(ex)
            intent = null
        }

        return intent
    }
}
