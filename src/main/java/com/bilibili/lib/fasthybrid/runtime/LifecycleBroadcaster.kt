/*
 * Announces a mini app's lifecycle events (Start, Show, Hide, Close) as broadcast Intents that
 * carry the app's identifiers, name, logo and type plus the event name.
 */
package com.bilibili.lib.fasthybrid.runtime

import android.content.Intent
import com.bilibili.api.BiliConfig
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.packages.AppInfo

object LifecycleBroadcaster {
    /**
     * Receivers must build the same action string: the config value followed by this fixed suffix.
     */
    private val ACTION_LIFECYCLE = BiliConfig.getAppSecret() + "_bili_small_app_action_lifecycle";

    fun sendStart(appInfo: AppInfo) {
        sendBroadcast(appInfo, "Start")
    }

    fun sendShow(appInfo: AppInfo) {
        sendBroadcast(appInfo, "Show")
    }

    fun sendHide(appInfo: AppInfo) {
        sendBroadcast(appInfo, "Hide")
    }

    fun sendClose(appInfo: AppInfo) {
        sendBroadcast(appInfo, "Close")
    }

    private fun sendBroadcast(info: AppInfo, event: String) {
        // With no application context, nothing is sent.
        BiliContext.getApplication()?.sendBroadcast(Intent(ACTION_LIFECYCLE)
                .putExtra("mainAppId", info.appId)
                .putExtra("virtualAppId", info.vAppId)
                .putExtra("fullAppletId", info.clientID)
                .putExtra("appletName", info.name)
                .putExtra("appletLogo", info.logo)
                .putExtra("appletType", info.type)
                .putExtra("lifeEvent", event)
        )
    }
}
