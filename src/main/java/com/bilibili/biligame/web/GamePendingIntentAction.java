/*
 * Router action that wraps an Intent from the request extras into a broadcast PendingIntent aimed
 * at this app's notification receiver action. The inner intent rides along as an extra, so the
 * receiver decides what to open when the notification is tapped. A missing context, extras or
 * inner intent, or any Throwable while building, yields null.
 */
package com.bilibili.biligame.web;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

public class GamePendingIntentAction implements Action {

    @Override
    public Object act(RouteRequest2 param) {
        return buildPendingIntent(param);
    }

    public PendingIntent buildPendingIntent(RouteRequest2 param) {
        try {
            if (param.context == null) {
                String errorMsg = "GamePendingIntentAction context is null";
                BLog.e(errorMsg);
                return null;
            }
            if (param.extras == null) {
                String errorMsg = "GamePendingIntentAction param.extras is null";
                BLog.e(errorMsg);
                return null;
            }
            Intent innerIntent = param.extras.getParcelable("game.bundle.key.intent");
            if (innerIntent == null) {
                return null;
            }
            // The action name is built from this app's package name, and setPackage limits
            // delivery to this app's own receivers.
            String notificationActionName = param.context.getPackageName() + ".broadcast.NotificationReceiver.ACTION.OPEN_NOTIFICATION";
            Intent openNotificationIntent = new Intent(notificationActionName);
            openNotificationIntent.setPackage(param.context.getPackageName());
            openNotificationIntent.putExtra("NotificationReceiver:intent", innerIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This raw flag is only added on Android O and later.
                openNotificationIntent.addFlags(16777216);
            }
            int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // FLAG_IMMUTABLE is only available from M onward; on older releases the flags stay
                // just FLAG_UPDATE_CURRENT.
                pendingFlags |= PendingIntent.FLAG_IMMUTABLE;
            }
            // The request code is the current time truncated to int, so separate calls normally
            // get distinct PendingIntents instead of overwriting one shared entry through
            // FLAG_UPDATE_CURRENT.
            PendingIntent pending = PendingIntent.getBroadcast(param.context, (int) System.currentTimeMillis(), openNotificationIntent, pendingFlags);
            return pending;
        } catch (Throwable t) {
            BLog.e("GamePendingIntentAction Throwable " + t.getMessage());
        }
        return null;
    }
}
