/*
 * Handles two notification actions. Open launches an app intent carried inside the broadcast and
 * reports the open. Install hands the carried download info to the injected PendingTaskStore.
 * Before launching, the open path checks that both extras exist and that IntentResolver accepts
 * the intent. It then strips URI grant flags and requires an exported target activity.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;

import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

public class NotificationActionReceiver extends BroadcastReceiver {

    private PendingTaskStore installCallback;

    public NotificationActionReceiver(PendingTaskStore callback) {
        installCallback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.bilibili.app.comm.adcommon.broadcast.NotificationReceiver.ACTION.OPEN_NOTIFICATION".equals(action)) {
            Intent launchIntent = intent.getParcelableExtra("NotificationReceiver:intent");
            ADDownloadInfo downloadInfo = intent.getParcelableExtra("NotificationReceiver:adDownloadInfo");
            if (launchIntent == null || downloadInfo == null || !IntentResolver.canHandleIntent(context, launchIntent))
                return;
            // Clearing these four flags means the launched activity gets no read, write,
            // persistable or prefix URI grants from the intent it was handed.
            launchIntent.setFlags(launchIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            // resolveActivity with no flags picks the best match, and a null result or a
            // non-exported activity stops both the launch and the report.
            if (!resolvesToExportedActivity(context, launchIntent))
                return;
            try {
                // NEW_TASK is needed because a receiver's Context is not an Activity. An exception
                // from the start is swallowed, and reportOpenApp still runs afterwards.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            } catch (Exception ex) {
                // 启动失败时忽略
            }
            ADDownloadReporter.reportOpenApp(downloadInfo);
        } else if ("com.bilibili.app.comm.adcommon.broadcast.NotificationReceiver.ACTION.INSTALL_NOTIFICATION".equals(action)) {
            dispatchInstall(context, intent);
        }
    }

    private static boolean resolvesToExportedActivity(Context context, Intent launchIntent) {
        ResolveInfo info = context.getPackageManager().resolveActivity(launchIntent, 0);
        return info != null && info.activityInfo != null && info.activityInfo.exported;
    }

    /**
     * Reads the same download-info extra key as the open path, and a missing store makes this a
     * no-op.
     */
    private void dispatchInstall(Context context, Intent intent) {
        ADDownloadInfo downloadInfo = intent.getParcelableExtra("NotificationReceiver:adDownloadInfo");
        if (installCallback != null) {
            installCallback.add(context, downloadInfo);
        }
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bilibili.app.comm.adcommon.broadcast.NotificationReceiver.ACTION.OPEN_NOTIFICATION");
        filter.addAction("com.bilibili.app.comm.adcommon.broadcast.NotificationReceiver.ACTION.INSTALL_NOTIFICATION");
        filter.setPriority(999);
        return filter;
    }


}
