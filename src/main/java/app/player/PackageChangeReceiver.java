/*
 * Reacts to package broadcasts for downloaded apps. On a package-added broadcast, it marks a
 * matching stored download as installed and removes it from the ApkInstaller store. It then tells
 * the listener, deletes the download's files and starts a PackageScanTask. On a package-removed
 * broadcast, it calls service.loadTask with the package name and 2.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.bilibili.game.service.DownloadManager;
import com.bilibili.game.service.bean.DownloadInfo;

public class PackageChangeReceiver extends BroadcastReceiver {
    private ApkInstaller taskStore;
    private DownloadManager service;
    private DownloadStatusListener callback;

    public PackageChangeReceiver(ApkInstaller taskStore, DownloadManager service, DownloadStatusListener callback) {
        this.taskStore = taskStore;
        this.service = service;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a package: URI, so the scheme-specific part is the bare package
        // name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())) {
            markPackageInstalled(this.callback, packageName, this.taskStore);
            scanPackage(context, packageName);
        } else if (TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, intent.getAction())) {
            this.service.loadTask(packageName, 2);
        }
    }

    private static void markPackageInstalled(DownloadStatusListener callback, String packageName, ApkInstaller taskStore) {
        // Nothing happens unless the listener, store and name are all present and the store holds
        // a task for that package.
        if (callback != null && taskStore != null && packageName != null) {
            DownloadInfo downloadInfo = taskStore.getTask(packageName);
            if (downloadInfo != null) {
                taskStore.removeTask(packageName);
                // The task leaves the store before the listener sees it with status 9 and its
                // installed version equal to the downloaded file version; the files are deleted
                // afterwards.
                downloadInfo.status = 9;
                downloadInfo.isInstalled = true;
                downloadInfo.installedVersion = downloadInfo.fileVersion;
                callback.onDownloadPaused(downloadInfo);
                DownloadUtils.deleteDownloadFilesAsync(downloadInfo);
            }
        }
    }

    private void scanPackage(Context context, String packageName) {
        try {
            if (context != null) {
                if (!TextUtils.isEmpty(packageName)) {
                    new PackageScanTask(context, packageName).execute(new Void[0]);
                }
            }
        } catch (Throwable th) {

        }
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.setPriority(999);
        // Without the package data scheme the filter would not match these broadcasts, whose data
        // is a package: URI.
        filter.addDataScheme("package");
        return filter;
    }

}
