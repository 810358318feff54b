package app.player;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.Nullable;

import tv.danmaku.android.log.BLog;

/**
 * Posts the ad downloads' notifications.
 */
public final class NotificationHelper {
    private NotificationHelper() {
    }

    @Nullable
    public static NotificationManager getManager(@Nullable Context context) {
        return context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static void post(Context context, int id, @Nullable Notification notification) {
        NotificationManager manager = getManager(context);
        if (manager == null || notification == null) {
            return;
        }
        try {
            manager.notify(id, notification);
        } catch (RuntimeException e) {
            BLog.w("NotificationHelper", "can't post notification " + id, e);
        }
    }
}
