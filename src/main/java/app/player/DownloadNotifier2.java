/*
 * Shows, updates and cancels status-bar notifications for ad APK downloads through a single
 * process-wide instance. Each download maps to one notification id, a class-based base id plus the
 * hash of the download URL, so later calls for the same download replace the same notification.
 * Progress notifications reuse a cached NotificationCompat.Builder per id, kept in builders, while
 * the action, install, open and status notifications build a fresh builder each time.
 * cancelInfoNotification and removeUnusedNotification drop the cached builder, so the next
 * progress update starts from a new one. A NullPointerException while building is logged and that
 * notification is not posted.
 */
package app.player;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.SparseArray;

import com.bilibili.adcommon.apkdownload.AdNotificationQusActivity;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.exception.ADDownloadErrorHelper;

import tv.danmaku.android.log.BLog;

/**
 * 下载通知管理类，负责管理通知栏
 */
public class DownloadNotifier2 {
    /**
     * Base for all download notification ids; each id adds the URL hash to it, and int overflow
     * simply wraps.
     */
    private static final int baseId = DownloadNotifier2.class.hashCode();
    /**
     * Cached progress builders keyed by notification id, so repeated progress updates change one
     * builder instead of recreating its title, icons and content intent.
     */
    private SparseArray<NotificationCompat.Builder> builders = new SparseArray<>();

    private DownloadNotifier2() {
    }

    public static DownloadNotifier2 getInstance() {
        return DownloadNotifier2.InstanceHolder.instance;
    }

    /**
     * Returns an intent only for downloads of type 1; any other type, or a null info, gives null.
     */
    public Intent getQusIntent(ADDownloadInfo downloadInfo, Context context) {
        Intent intent = null;
        if (downloadInfo != null) {
            if (downloadInfo.type == 1) {
                intent = AdNotificationQusActivity.createIntent(context, downloadInfo);
            }
        }
        return intent;
    }

    /**
     * Neither ongoing nor auto-cancelled, so the notification stays until it is replaced or
     * cancelled.
     */
    public void showActionNotification(final Context context, ADDownloadInfo downloadInfo, final String title, final Intent intent) {
        Notification notification = null;
        try {
            notification = buildNotification(context, downloadInfo, title)
                    .setContentIntent(createActivityPendingIntent(context, intent)) // 设置跳转
                    .setOngoing(false)
                    .setAutoCancel(false)
                    .build();
        } catch (NullPointerException e) {
            BLog.w("AD Build notification error!", e);
            return;
        }
        NotificationHelper.post(context, getNotificationId(downloadInfo), notification);
    }

    /**
     * Switches the cached builder to an indeterminate bar; the builder keeps this state until
     * showProgress sets a determinate range or the builder is removed.
     */
    public void showIndeterminateProgress(final Context context, ADDownloadInfo downloadInfo, final String content) {
        int id = getNotificationId(downloadInfo);
        Notification notification = null;
        NotificationCompat.Builder builder = getOrCreateBuilder(context, downloadInfo, id);
        builder.setContentText(content).setProgress(0, 0, true); // 显示一个不确定长度的进度条
        try {
            notification = builder.build();
        } catch (NullPointerException e) {
            BLog.w("AD Build notification error!", e);
            return;
        }
        NotificationHelper.post(context, id, notification);
    }

    public void showProgress(final Context context, ADDownloadInfo downloadInfo, Intent intent) {
        // Returns without posting when context, info or package name is missing, since the id and
        // the builder both depend on the download info.
        if (context == null || downloadInfo == null || downloadInfo.pkgName == null) {
            return;
        }
        int id = getNotificationId(downloadInfo);
        Notification notification = null;
        NotificationCompat.Builder builder = getOrCreateBuilder(context, downloadInfo, id);
        builder.setContentText("正在下载...").setOngoing(false)
                .setContentIntent(intent != null ? createActivityPendingIntent(context, intent) : null) // 设置跳转
                .setProgress(100, downloadInfo.percent, false)// 设置进度
                .setContentInfo(Formatter.formatFileSize(context, downloadInfo.speed) + "/s");// 设置提示文字:显示下载速度
        try {
            notification = builder.build();
        } catch (NullPointerException e) {
            BLog.w("AD Build notification error!", e);
            return;
        }
        // Set after build, so only this posted notification carries FLAG_NO_CLEAR, which keeps the
        // user from clearing it while the download runs; the cached builder is unchanged.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        NotificationHelper.post(context, id, notification);
    }

    /**
     * The content intent is a broadcast rather than an activity, and it carries the download info
     * to the receiver.
     */
    public void showInstallNotification(@NonNull Context context, ADDownloadInfo downloadInfo, String contentText) {
        Notification notification = null;
        try {
            PendingIntent installPendingIntent = createInstallPendingIntent(context, downloadInfo);
            notification = buildNotification(context, downloadInfo, contentText)
                    .setContentIntent(installPendingIntent)
                    .build();
        } catch (NullPointerException e) {
            BLog.w("AD Build notification error!", e);
            return;
        }
        NotificationHelper.post(context, getNotificationId(downloadInfo), notification);
    }


    /**
     * If the package has no launch intent, the pending intent is null and the notification is
     * posted without a click action.
     */
    public void showOpenNotification(@NonNull Context context, ADDownloadInfo downloadInfo, String contentText) {
        Notification notification = null;
        try {
            PendingIntent openPendingIntent = createOpenPendingIntent(context, downloadInfo);
            notification = buildNotification(context, downloadInfo, contentText)
                    .setContentIntent(openPendingIntent)
                    .build();
        } catch (NullPointerException e) {
            BLog.w("AD Build notification error!", e);
            return;
        }
        NotificationHelper.post(context, getNotificationId(downloadInfo), notification);
    }

    /**
     * Unless status is 4, the cached progress builder and the posted notification for this id are
     * dropped first, so the status notification replaces the progress entry and inherits nothing
     * from its builder.
     */
    public void showDownloadNotification(final Context context, ADDownloadInfo downloadInfo) {
        if (downloadInfo == null || downloadInfo.pkgName == null) {
            return;
        }
        removeUnusedNotification(downloadInfo);
        cancelInfoNotification(context, downloadInfo);
        // The message comes from the error helper for the current download state and serves as
        // both body and ticker.
        String content = ADDownloadErrorHelper.getErrorMessage(context, downloadInfo, false);
        int id = getNotificationId(downloadInfo);
        Notification builder = null;
        try {
            builder = new NotificationCompat.Builder(context, createChannel(context))
                    // 下载标题
                    .setContentTitle(downloadInfo.getNotificationTitle())
                    .setContentText(content)
                    .setAutoCancel(true)
                    .setTicker(content)
                    // 通知栏显示所用到的icon
                    .setSmallIcon(ResourceIds4.DrawableIds.ic_download)
                    // 通知栏大图标
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceIds4.DrawableIds.ic_application))
                    // 点击跳转
                    .setContentIntent(createActivityPendingIntent(context, getQusIntent(downloadInfo, context)))
                    .build();
        } catch (NullPointerException e) {
            BLog.w("AD Build notification error!", e);
            return;
        }
        NotificationHelper.post(context, id, builder);
    }

    /**
     * Clears every notification the app has posted, then shows the warning under the fixed id 100,
     * which does not depend on any download.
     */
    public void showNoConnectionWarning(Context context) {
        cancelAll(context);
        Notification builder = null;
        try {
            builder = new NotificationCompat.Builder(context, createChannel(context))
                    .setTicker(context.getText(ResourceIds4.StringIds.ad_download_no_connecting_warning))
                    .setContentTitle(context.getString(ResourceIds4.StringIds.ad_app_name))
                    .setContentText(context.getText(ResourceIds4.StringIds.ad_download_no_connecting_warning))
                    .setSmallIcon(ResourceIds4.DrawableIds.ic_download)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceIds4.DrawableIds.ic_application))
                    .setAutoCancel(true)
                    .build();
        } catch (NullPointerException e) {
            BLog.w("AD Build notification error!", e);
            return;
        }
        NotificationHelper.post(context, 100, builder);
    }

    /**
     * Cancels all notifications posted by this app, not only download ones; any failure is logged
     * and ignored.
     */
    public void cancelAll(Context context) {
        try {
            NotificationManager manager = NotificationHelper.getManager(context);
            if (manager != null) {
                manager.cancelAll();
            }
        } catch (Throwable e) {
            BLog.w("AD cancelAll error!", e.getMessage());
        }
    }

    public void cancelInfoNotification(final Context context, final ADDownloadInfo downloadInfo) {
        // Downloads with status 4 keep both their notification and their cached builder.
        if (downloadInfo == null || downloadInfo.status == 4) {
            return;
        }
        try {
            int id = getNotificationId(downloadInfo);
            // Removing the builder means a later progress update builds a new one instead of
            // reusing the cancelled notification's state.
            builders.remove(id);
            cancelNotification(context, id);
        } catch (Throwable e) {
            BLog.w("AD cancelNotification error!", e.getMessage());
        }
    }

    public void cancelNotification(Context context, int id) {
        try {
            NotificationManager manager = NotificationHelper.getManager(context);
            if (manager != null) {
                manager.cancel(id);
            }
        } catch (Throwable e) {
            BLog.w("AD cancelNotification error!", e.getMessage());
        }
    }


    /**
     * 创建一个基本的通知
     *
     * @param content 通知的内容
     * @return 一个基本的通知
     */
    private NotificationCompat.Builder buildNotification(Context context, ADDownloadInfo downloadInfo, final String content) {
        return new NotificationCompat.Builder(context, createChannel(context))
                // 下载标题
                .setContentTitle(downloadInfo.getNotificationTitle())
                .setContentText(content)
                .setAutoCancel(true)
                .setTicker(content)
                // 通知栏显示所用到的icon
                .setSmallIcon(ResourceIds4.DrawableIds.ic_download)
                // 通知栏大图标
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ResourceIds4.DrawableIds.ic_application));
    }

    /**
     * Creates the builder on first use with title, icons and, only for type 1 downloads, a click
     * intent; text and progress are left for each caller to set.
     */
    private NotificationCompat.Builder getOrCreateBuilder(Context context, ADDownloadInfo downloadInfo, int id) {
        NotificationCompat.Builder builder = builders.get(id);
        if (builder == null) {
            Intent intent = getQusIntent(downloadInfo, context);
            builder = new NotificationCompat.Builder(context, createChannel(context))
                    .setContentTitle(downloadInfo.getNotificationTitle())
                    // 点击intent
                    .setContentIntent(intent != null ? createActivityPendingIntent(context, intent) : null)
                    // icon
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                            ResourceIds4.DrawableIds.ic_application))
                    // 小图标
                    .setSmallIcon(ResourceIds4.DrawableIds.ic_download);
            builders.put(id, builder);
        }
        return builder;
    }

    private PendingIntent createOpenPendingIntent(@NonNull Context context, ADDownloadInfo downloadInfo) {
        PendingIntent pendingIntent = null;
        if (downloadInfo != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(downloadInfo.pkgName);
            if (launchIntent != null) {
                // The launch intent travels inside a broadcast, so a receiver handles the tap with
                // the download info at hand before the app is started.
                Intent intent = new Intent("com.bilibili.app.comm.adcommon.broadcast.NotificationReceiver.ACTION.OPEN_NOTIFICATION");
                intent.putExtra("NotificationReceiver:adDownloadInfo", downloadInfo);
                intent.putExtra("NotificationReceiver:intent", launchIntent);
                // The current time, truncated to int, serves as request code, giving each pending
                // intent its own code so FLAG_UPDATE_CURRENT does not replace the extras of an
                // earlier one.
                pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        }
        return pendingIntent;
    }

    private PendingIntent createInstallPendingIntent(Context context, ADDownloadInfo downloadInfo) {
        Intent intent = new Intent("com.bilibili.app.comm.adcommon.broadcast.NotificationReceiver.ACTION.INSTALL_NOTIFICATION");
        intent.putExtra("NotificationReceiver:adDownloadInfo", downloadInfo);
        return PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent createActivityPendingIntent(Context context, Intent intent) {
        return PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    //生成通知ID
    private int getNotificationId(ADDownloadInfo downloadInfo) {
        // Stays at the base id when info is null; otherwise the URL hash is added, so two
        // downloads with the same URL share one notification.
        int id = baseId;
        if (downloadInfo != null) {
            if (TextUtils.isEmpty(downloadInfo.pkgName))
                id = id + downloadInfo.url.hashCode();
            else
                id = id + downloadInfo.url.hashCode();
        }
        return id;
    }

    /**
     * Called before every notification is built; on Android O and later the channel is registered
     * with its sound set to null, so its notifications play no sound.
     */
    private String createChannel(Context context) {
        final String name = "bili_channel_ad";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = NotificationHelper.getManager(context);
            if (manager != null) {
                NotificationChannel channel = new NotificationChannel(name, "AD Apk Download", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("Apk downloading");
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }
        }
        return name;
    }

    /**
     * Same status rule as cancelInfoNotification, but only the cached builder is dropped; an
     * exception here, such as from a null info, is logged.
     */
    private void removeUnusedNotification(ADDownloadInfo downloadInfo) {
        try {
            if (downloadInfo.status != 4) {
                int id = getNotificationId(downloadInfo);
                builders.remove(id);
            }
        } catch (Throwable e) {
            BLog.w("AD removeUnusedNotification error!", e.getMessage());
        }
    }

    /**
     * JVM class initialization creates the single instance once, on the first getInstance call.
     */
    private static class InstanceHolder {
        private static final DownloadNotifier2 instance = new DownloadNotifier2();
    }
}
