package com.bilibili.norraria.videoliveplayer.ui.utils

import android.content.Context
import android.content.Intent
import tv.danmaku.bili.router.actions.NotificationSettingActions

/** Whether the app may post notifications, and the system page that turns them on. */
object NotificationHelper {
    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean = NotificationSettingActions.notificationsEnabled(context)

    /** The app's notification settings, or its details page before Android 8. */
    @JvmStatic
    fun openNotificationSettings(context: Context) {
        context.startActivity(NotificationSettingActions.NotificationSettingAction.settingsIntent(context)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
