/*
 * Reacts to connectivity broadcasts by passing the new network type to ADDownloadManager or, for
 * type -1, warning about lost connection and pausing downloads.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.ADDownloadManager;

import tv.danmaku.android.util.LegacyLogger;

/**
 * 广告管家 -- 监听网络当网络发送变化之时
 */
public class NetworkChangeReceiver2 extends BroadcastReceiver {

    private ADDownloadManager downloader;

    public NetworkChangeReceiver2(ADDownloadManager downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored, and the type is read through IntentResolver rather than
        // from the intent's extras.
        if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
            int networkType = IntentResolver.getNetworkType(context);
            handleNetworkChange(context, networkType);
            LegacyLogger.info("ADNetworkReceiver", "connective network changed : " + networkType);
        }
    }

    private void handleNetworkChange(Context context, int networkType) {
        // With -1, the warning is shown only if some task is unfinished, and retryPendingTasks
        // then pauses all tasks under the same condition. Any other type first cancels
        // notification 100 and then reports the type to the downloader.
        if (networkType == -1) {
            if (downloader.hasUnfinishedTask()) {
                DownloadNotifier2.getInstance().showNoConnectionWarning(context);
            }
            retryPendingTasks();
        } else {
            DownloadNotifier2.getInstance().cancelNotification(context, 100);
            downloader.onNetworkChanged(networkType);
        }
    }

    private void retryPendingTasks() {
        if (downloader.hasUnfinishedTask()) {
            downloader.pauseAll();
        }
    }

    public static IntentFilter createIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(999);
        return filter;
    }
}
