/*
 * Listens for package-install broadcasts and completes pending downloads for the installed
 * package. onReceive takes the package name from the intent's data URI. On ACTION_PACKAGE_ADDED,
 * the records PendingTaskStore returns for that name are marked status 10, reported as installed,
 * passed to onInstalled and handed on for asynchronous file deletion. buildFilter supplies the
 * matching IntentFilter.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.adcommon.apkdownload.ADDownloadManager;
import com.bilibili.adcommon.apkdownload.ADDownloadReporter;
import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

import java.util.ArrayList;

public class PackageAddedReceiver extends BroadcastReceiver {

    private ExtendedDownloadListener listener;
    private PendingTaskStore downloadCache;
    private ADDownloadManager downloadManager;

    public PackageAddedReceiver(PendingTaskStore downloadCache, ADDownloadManager downloadManager,
        ExtendedDownloadListener downloadListener) {
        this.downloadCache = downloadCache;
        this.downloadManager = downloadManager;
        this.listener = downloadListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = null;
        Uri uri = intent.getData();
        // For a URI such as package:com.example.game the scheme-specific part is com.example.game;
        // a missing URI gives null, which notifyPackageAdded ignores.
        packageName = uri != null ? uri.getSchemeSpecificPart() : null;
        if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())) {
            notifyPackageAdded(listener, packageName, downloadCache);
        } else if (TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, intent.getAction())) {
            //TODO 如果有需要，增加逻辑
        }
    }

    private void notifyPackageAdded(ExtendedDownloadListener listener, String packageName,
        PendingTaskStore downloadCache) {
        if (listener == null || downloadCache == null || packageName == null) {
            return;
        }

        // A null result means nothing is pending for this package, and nothing is reported.
        ArrayList<ADDownloadInfo> listeners = downloadCache.take(packageName);
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                ADDownloadInfo info = listeners.get(i);
                info.status = 10;
                ADDownloadReporter.reportInstallSuccess(info);
                listener.onInstalled(info);
                IntentResolver.deleteDownloadFilesAsync(info);
            }
        }
    }

    /**
     * Only the package-added action is registered, so the removed branch in onReceive is not
     * reached through this filter.
     */
    public static IntentFilter buildFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.setPriority(999);
        // Package broadcasts carry a package: data URI, and a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");
        return filter;
    }
}
