/*
 * Posts and cancels notifications for game APK downloads through one shared instance. Each
 * download gets a notification id derived from its package name. Progress and indeterminate
 * updates reuse a cached builder for that id, so the title and tap intent set on first use persist
 * across updates. One-off messages get a fresh auto-cancelling builder. When a download finishes,
 * its cached builder is dropped and its ongoing notification cancelled before the final message is
 * posted under the same id. Any failure while posting is swallowed.
 */
package app.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.format.Formatter;
import android.util.SparseArray;

import com.bilibili.game.GameResourceIds;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.game.service.exception.DownloadErrorMessages;

import java.io.File;

import tv.danmaku.android.log.BLog;

public class DownloadNotifier {

    /**
     * The class name's String hash is stable, so ids stay the same between process runs.
     */
    public static final int NOTIFICATION_BASE_ID = DownloadNotifier.class.getName().hashCode();

    /**
     * Builders keyed by notification id. An entry lives from its first progress or indeterminate
     * update until removeUnusedBuilder or cancelNotification removes it.
     */
    private SparseArray<android.support.v4.app.NotificationCompat.Builder> builders = new SparseArray<android.support.v4.app.NotificationCompat.Builder>();

    private DownloadNotifier() {
    }

    public static DownloadNotifier getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public Intent createAppIntent(DownloadInfo downloadInfo, Context context) {
        return GameIntents.createDetailIntent(context, downloadInfo);
    }

    public PendingIntent wrapPendingIntent(Context context, Intent intent) {
        return GameIntents.createPendingIntent(context, intent);
    }

    public PendingIntent createInstallPendingIntent(Context context, DownloadInfo downloadInfo) {
        File apkFile = new File(downloadInfo.finalFilePath);
        // The intent opens the downloaded file at finalFilePath with the APK MIME type, which
        // launches the system installer.
        Intent launch = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", apkFile);
            launch.setDataAndType(uri, "application/vnd.android.package-archive");
            launch.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            launch.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        // Request code and flags are both 0, so an existing PendingIntent for an equal intent
        // (same data URI) is returned unchanged rather than updated.
        return PendingIntent.getActivity(context, 0, launch, 0);
    }

    /**
     * The title, "游戏下载中" text, tap intent and icon are set only when the builder is created. Later
     * calls return the cached builder as it is, even if downloadInfo has changed since.
     */
    private android.support.v4.app.NotificationCompat.Builder getOrCreateBuilder(Context context, DownloadInfo downloadInfo, int notificationId) {
        android.support.v4.app.NotificationCompat.Builder builder = builders.get(notificationId, null);
        if (builder == null) {
            builder = new android.support.v4.app.NotificationCompat.Builder(context, ensureNotificationChannel(context))
                    .setContentTitle(DownloadUtils.getFullName(downloadInfo)).setContentText("游戏下载中")
                    .setContentIntent(wrapPendingIntent(context, createAppIntent(downloadInfo, context)))
                    .setSmallIcon(GameResourceIds.GameDrawableIds.ic_notify_msg);
            builders.put(notificationId, builder);
        }
        return builder;
    }

    /**
     * 确认渠道存在，返回channelId
     */
    private String ensureNotificationChannel(Context context) {
        // Below Android O channels do not exist, and the channel id passed to the builder is
        // ignored.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return "";
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "bili_channel_game_download";
            String channelName = "Game Apk Download";
            String channelDescription = "Apk downloading";
            // Recreating an existing channel id is allowed and does not reset user changes to
            // importance, so calling this on every build is harmless. The channel is silent
            // because its sound is null.
            NotificationManager notificationManager = NotificationHelper.getManager(context);
            if (notificationManager != null) {
                NotificationChannel nchan = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                nchan.setDescription(channelDescription);
                nchan.setSound(null, null);
                notificationManager.createNotificationChannel(nchan);
            }
            return channelId;
        }
        return null;
    }

    /**
     * Ids are the base id plus the package name's hash, with int overflow wrapping. Every download
     * without a package name shares the base id itself, so they overwrite one another.
     */
    private int getNotificationId(DownloadInfo downloadInfo) {
        int notifyId;
        if (downloadInfo == null || downloadInfo.pkgName == null) {
            notifyId = NOTIFICATION_BASE_ID;
        } else {
            notifyId = NOTIFICATION_BASE_ID + downloadInfo.pkgName.hashCode();
        }
        return notifyId;
    }

    /**
     * The builder has no tap intent. Callers add one, and tapping also dismisses the notification
     * because auto-cancel is set.
     */
    public android.support.v4.app.NotificationCompat.Builder createBuilder(Context context, DownloadInfo downloadInfo, String msg) {
        return new android.support.v4.app.NotificationCompat.Builder(context, ensureNotificationChannel(context))
                .setContentTitle(DownloadUtils.getFullName(downloadInfo)).setContentText(msg).setAutoCancel(true)
                .setTicker(msg).setSmallIcon(GameResourceIds.GameDrawableIds.ic_notify_msg);
    }

    public void showNotification(Context context, DownloadInfo downloadInfo, String msg, PendingIntent launch) {
        int notifyId = getNotificationId(downloadInfo);
        Notification noti;
        try {
            // A NullPointerException while building is logged and nothing is posted, so the
            // previous notification for this id stays as it was.
            noti = createBuilder(context, downloadInfo, msg).setContentIntent(launch).build();
        } catch (NullPointerException e) {
            BLog.w("Build notification error!", e);
            return;
        }
        postNotification(context, notifyId, noti);
    }

    public void showNotificationWithIntent(Context context, DownloadInfo downloadInfo, String msg, Intent launch) {
        int notifyId = getNotificationId(downloadInfo);
        Notification noti;
        try {
            noti = createBuilder(context, downloadInfo, msg).setContentIntent(wrapPendingIntent(context, launch)).build();
        } catch (NullPointerException e) {
            BLog.w("Build notification error!", e);
            return;
        }
        postNotification(context, notifyId, noti);
    }

    public void showIndeterminateNotification(Context context, DownloadInfo downloadInfo, String msg) {
        int notifyId = getNotificationId(downloadInfo);
        android.support.v4.app.NotificationCompat.Builder builder = getOrCreateBuilder(context, downloadInfo, notifyId);
        // Sets an ongoing notification with an indeterminate bar on the shared builder. The next
        // updateProgressNotification replaces the bar with a determinate one, but the ongoing flag
        // stays set on that builder.
        builder.setContentText(msg).setOngoing(true).setProgress(0, 0, true);
        Notification noti;
        try {
            noti = builder.build();
        } catch (NullPointerException e) {
            BLog.w("Build notification error!", e);
            return;
        }
        postNotification(context, notifyId, noti);
    }

    public void updateProgressNotification(Context context, DownloadInfo downloadInfo) {

        // Does nothing unless context, downloadInfo and its package name are all present, which
        // keeps the id per package.
        if (context != null && downloadInfo != null && downloadInfo.pkgName != null) {
            int notifyId = getNotificationId(downloadInfo);
            android.support.v4.app.NotificationCompat.Builder builder = getOrCreateBuilder(context, downloadInfo, notifyId);
            // percent is drawn against a maximum of 100. A negative speed is shown as 0, formatted
            // as a file size followed by "/s".
            builder.setContentText("正在下载...").setProgress(100, downloadInfo.percent, false)
                    .setSubText(Formatter.formatFileSize(context, downloadInfo.speed > 0 ? downloadInfo.speed : 0) + "/s");
            Notification notification;
            try {
                notification = builder.build();
            } catch (NullPointerException e) {
                BLog.w("Build notification error!", e);
                return;
            }
            // The flag is added to the built Notification, not to the builder, so it has to be set
            // again on every update to stop the user clearing the progress notification.
            notification.flags |= Notification.FLAG_NO_CLEAR;
            postNotification(context, notifyId, notification);
        }
    }

    public void showFinishedNotification(Context context, DownloadInfo downloadInfo) {
        if (downloadInfo != null && downloadInfo.pkgName != null) {
            // Dropping the builder and cancelling the ongoing notification first means the final
            // message is a new, clearable notification and not an update of the progress one. Both
            // steps are skipped when status is 4.
            removeUnusedBuilder(downloadInfo);
            cancelNotification(context, downloadInfo);
            String msg = DownloadErrorMessages.getErrorMessage(context, downloadInfo, false);
            int notifyId = getNotificationId(downloadInfo);
            Notification noti;
            try {
                noti = new android.support.v4.app.NotificationCompat.Builder(context,  ensureNotificationChannel(context))
                        .setContentTitle(DownloadUtils.getFullName(downloadInfo)).setContentText(msg).setAutoCancel(true)
                        .setTicker(msg).setSmallIcon(GameResourceIds.GameDrawableIds.ic_notify_msg)
                        .setContentIntent(wrapPendingIntent(context, createAppIntent(downloadInfo, context))).build();
            } catch (NullPointerException e) {
                BLog.w("Build notification error!", e);
                return;
            }

            postNotification(context, notifyId, noti);
        }
    }

    public void showNoNetworkNotification(Context context) {
        // Every notification posted by the app is cleared, including other downloads' progress,
        // but the cached builders are kept. The warning then uses the fixed id 100, which is not
        // derived from the base id.
        cancelAllNotifications(context);
        Notification noti;
        try {
            noti = new android.support.v4.app.NotificationCompat.Builder(context, ensureNotificationChannel(context))
                    .setTicker(context.getText(GameResourceIds.GameStringIds.game_download_no_connecting_warning))
                    .setContentTitle(context.getString(GameResourceIds.GameStringIds.app_name))
                    .setContentText(context.getText(GameResourceIds.GameStringIds.game_download_no_connecting_warning))
                    .setSmallIcon(GameResourceIds.GameDrawableIds.ic_notify_msg)
                    .setAutoCancel(true).build();
        } catch (NullPointerException e) {
            BLog.w("Build notification error!", e);
            return;
        }
        postNotification(context, 100, noti);
    }

    private void postNotification(Context context, int notifyId, Notification noti) {
        try {
            // Any throwable from posting is ignored, so callers are never told that a notification
            // failed to appear.
            NotificationHelper.post(context, notifyId, noti);
        } catch (Throwable ignore) {

        }
    }

    public void removeUnusedBuilder(DownloadInfo downloadInfo) {
        try {
            // Downloads with status 4 keep their cached builder, and so keep their original title
            // and intent on later updates.
            if (downloadInfo.status != 4) {
                int notifyId = getNotificationId(downloadInfo);
                builders.remove(notifyId);
            }
        } catch (Throwable error) {
            BLog.w("removeUnusedNotification error!", error.getMessage());
        }
    }


    public void cancelAllNotifications(Context context) {
        try {
            NotificationManager notificationManager = NotificationHelper.getManager(context);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }
        } catch (Throwable error) {
            BLog.w("cancelAll error!", error.getMessage());
        }
    }

    public void cancelNotification(Context context, DownloadInfo downloadInfo) {
        if (downloadInfo != null && downloadInfo.status != 4) {
            try {
                int id = getNotificationId(downloadInfo);
                // Removing the builder as well means the next progress update for this package
                // starts a new builder with the current title and intent.
                builders.remove(id);
                cancelNotificationById(context, id);
            } catch (Throwable error) {
                BLog.w("cancelNotification error!", error.getMessage());
            }
        }
    }

    public void cancelNotificationById(Context context, int id) {
        try {
            NotificationManager notificationManager = NotificationHelper.getManager(context);
            if (notificationManager != null) {
                notificationManager.cancel(id);
            }
        } catch (Throwable error) {
            BLog.w("cancelNotification error!", error.getMessage());
        }
    }

    /**
     * The holder class is initialised only on the first getInstance call, and class initialisation
     * makes that creation happen once across threads without explicit locking.
     */
    private static class InstanceHolder {
        private static final DownloadNotifier INSTANCE = new DownloadNotifier();
    }


}
