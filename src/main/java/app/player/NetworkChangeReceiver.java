/*
 * Reacts to connectivity broadcasts for the DownloadManager. When the active network type is -1,
 * it warns the user if a download is active and pauses all tasks. Any other type clears
 * notification 100 and forwards the type to service.onNetworkStateChanged. createFilter builds the
 * matching registration filter.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.bilibili.game.GameResourceIds;
import com.bilibili.game.service.DownloadManager;
import tv.danmaku.android.util.LegacyLogger;

public class NetworkChangeReceiver extends BroadcastReceiver {
    private DownloadManager service;

    public NetworkChangeReceiver(DownloadManager service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions delivered to this receiver are ignored.
        if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, intent.getAction())) {
            int networkType = DownloadUtils.getActiveNetworkType(context);
            handleNetworkChange(context, networkType);
            LegacyLogger.info("NetworkReceiver", "connective network changed : " + networkType);
        }
    }

    private void handleNetworkChange(Context context, int networkType) {
        if (networkType == -1) {
            // The notification and toast appear only while a task is active; pausing is checked
            // separately in retryTasks.
            if (this.service.hasActiveTask()) {
                DownloadNotifier.getInstance().showNoNetworkNotification(context);
                ToastUtils.show(context, context.getText(GameResourceIds.GameStringIds.game_download_no_connecting_warning).toString(), 0);
            }
            retryTasks();
            return;
        }
        // Any type other than -1 clears notification 100 before the service handles the new
        // network.
        DownloadNotifier.getInstance().cancelNotificationById(context, 100);
        this.service.onNetworkStateChanged(networkType);
    }

    private void retryTasks() {
        if (this.service.hasActiveTask()) {
            this.service.pauseAll();
        }
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Priority 999 places this receiver early among ordered-broadcast receivers of the action.
        filter.setPriority(999);
        return filter;
    }

}
