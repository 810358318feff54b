/*
 * Adds a home-screen shortcut with a given label, bitmap icon and launch intent. addShortcut
 * checks its inputs, then picks a path by platform level: Android O (API 26) and later ask
 * ShortcutManager to pin a shortcut, while older levels send the launcher install broadcast. Both
 * paths catch any exception and log its message, so a failed request ends without throwing.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.player.settings

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.RequiresApi
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import tv.danmaku.android.log.BLog

object LauncherShortcutHelper {
    fun addShortcut(context: Context, name: String?, bitmap: Bitmap?, targetIntent: Intent) {
        // A null label or icon ends the call with no log entry and no shortcut.
        if (null == name || null == bitmap) {
            return
        }
        // A recycled bitmap can no longer be used as an icon, so the call logs it and stops.
        if (bitmap.isRecycled) {
            BLog.i("LiveLauncherShortcut", "add to Launcher icon isRecycled error")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestPinnedShortcut(context, name, bitmap, targetIntent)
            return
        }
        installShortcutBroadcast(context, name, bitmap, targetIntent)
    }

    // Legacy launcher broadcast used before pinned shortcuts were available
    private fun installShortcutBroadcast(context: Context, name: String, bitmap: Bitmap, intent: Intent) {
        try {
            Intent("com.android.launcher.action.INSTALL_SHORTCUT").apply {
                putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                // Asks the launcher to add the shortcut even if one with the same name already
                // exists.
                putExtra("duplicate", true)
                putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
                putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
            }.also {
                context.sendBroadcast(it)
            }
        } catch (e: Exception) {
            BLog.i("LiveLauncherShortcut", e.message)
        }
    }

    @RequiresApi(26)
    private fun requestPinnedShortcut(
        context: Context,
        name: String,
        bitmap: Bitmap,
        intent: Intent
    ) {
        try {
            (context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager?)?.let { shortcutManager ->
                if (shortcutManager.isRequestPinShortcutSupported) {
                    // The label also serves as the shortcut id, so two shortcuts with the same
                    // name share one id.
                    ShortcutInfo.Builder(context, name)
                        .setIcon(Icon.createWithAdaptiveBitmap(bitmap))
                        .setShortLabel(name)
                        .setIntent(intent)
                        .build()
                        .also { shortcutInfo ->
                            val shortcutCallbackIntent = Intent(context, LiveRoomActivityV3::class.java)
                            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching
                            // PendingIntent before creating this one.
                            val pendingIntent: PendingIntent = PendingIntent.getBroadcast(context, 0, shortcutCallbackIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                            shortcutManager.requestPinShortcut(shortcutInfo, pendingIntent.intentSender)
                        }
                }
            }
        } catch (e: Exception) {
            BLog.i("LiveLauncherShortcut", e.message)
        }
    }
}
