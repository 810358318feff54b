package com.bilibili.game.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import app.player.CacheInfoObserver;
import app.player.DownloadHttpHelper;
import app.player.DownloadSnapShot;
import app.player.DownloadUtils;
import app.player.ApkInstaller;
import app.player.NetworkChangeReceiver;
import app.player.PackageChangeReceiver;

import com.bilibili.game.IDowloadInterface;
import com.bilibili.game.IDownloadListener;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.game.service.bean.DownloadType;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The game downloads' service, which DownloadClient starts and binds: it runs the DownloadManager
 * over the saved snapshots (DownloadSnapShot), takes the client's actions through the
 * IDowloadInterface binder and sends every change of a download to the registered
 * IDownloadListeners, with the command codes that DownloadClient's handler reads (-1 failed,
 * -2 progress, -3 a new status, -4 removed, -6 the cached downloads, -7 paused all).
 * Name actions: 1 and 8 report a package's saved download, 6 lists the cache, 7 pauses all.
 * Download actions: 2 starts (the length asked of the server first when unknown), 3 pauses,
 * 4 installs the finished apk, 5 deletes the download and its files.
 */
public class DownloadService extends Service implements CacheInfoObserver {

    private final RemoteCallbackList<IDownloadListener> listeners = new RemoteCallbackList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DownloadSnapShot snapShot;
    private DownloadManager manager;
    private NetworkChangeReceiver networkReceiver;
    private final ApkInstaller installer = new ApkInstaller();
    private PackageChangeReceiver packageReceiver;

    private final IDowloadInterface.IDowloadInterfaceStub binder = new IDowloadInterface.IDowloadInterfaceStub() {
        @Override
        public void actionDonwload(final int action, int gameId, final String apkFile) {
            mainHandler.post(() -> onNameAction(action, apkFile));
        }

        @Override
        public void batchActionDownload(final int action, int gameId, List<String> list) {
            for (final String pkgName : list) {
                mainHandler.post(() -> onNameAction(action, pkgName));
            }
        }

        @Override
        public void actionDonwloadInfo(final int action, int gameId, final DownloadInfo downloadFile) {
            mainHandler.post(() -> onInfoAction(action, downloadFile));
        }

        @Override
        public void register(IDownloadListener listener) {
            listeners.register(listener);
        }

        @Override
        public void unRegister(IDownloadListener listener) {
            listeners.unregister(listener);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        snapShot = new DownloadSnapShot(this);
        manager = new DownloadManager(this, snapShot);
        networkReceiver = new NetworkChangeReceiver(manager);
        registerReceiver(networkReceiver, NetworkChangeReceiver.createFilter());
        // a handed-over apk that shows up installed ends its download
        packageReceiver = new PackageChangeReceiver(installer, manager, this);
        registerReceiver(packageReceiver, PackageChangeReceiver.createFilter());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        unregisterReceiver(packageReceiver);
        manager.release();
        listeners.kill();
        super.onDestroy();
    }

    private void onNameAction(int action, String pkgName) {
        switch (action) {
            case 1:
            case 8:
                manager.loadTask(pkgName, DownloadType.APK_GAME);
                break;
            case 6:
                snapShot.loadCache(this);
                break;
            case 7:
                ArrayList<DownloadInfo> running = manager.getAllTasks();
                manager.pauseAll();
                broadcastList(-7, running);
                break;
            default:
                break;
        }
    }

    private void onInfoAction(int action, DownloadInfo info) {
        DownloadInfo running = manager.findTask(info.pkgName);
        switch (action) {
            case 2:
                if (running == null) {
                    start(info);
                }
                break;
            case 3:
                manager.pauseTask(running != null ? running : info);
                break;
            case 4:
                install(info);
                break;
            case 5:
                if (running != null) {
                    manager.pauseTask(running);
                    manager.removeTask(running, true);
                }
                manager.deleteTask(info);
                DownloadUtils.deleteDownloadFiles(info);
                DownloadUtils.deleteFile(info.finalFilePath);
                info.status = 1;
                info.percent = 0;
                info.currentLength = 0;
                onDownloadRemoved(info);
                break;
            default:
                break;
        }
    }

    /**
     * A download of unknown length first asks the server for it (a one-byte range); the manager
     * takes only downloads whose length is known.
     */
    private void start(final DownloadInfo info) {
        if (info.blockInfos == null) {
            snapShot.initBlocks(info, info.type, false);
        }
        if (info.totalLength > 0) {
            manager.addTask(info);
            return;
        }
        new Thread(() -> {
            long length = fetchLength(info);
            mainHandler.post(() -> {
                if (length > 0) {
                    info.totalLength = length;
                    manager.addTask(info);
                } else {
                    info.status = 10;
                    info.errorCode = 110;
                    onDownloadFailed(info);
                }
            });
        }, "game-download-length").start();
    }

    private long fetchLength(DownloadInfo info) {
        if (info.urls == null) {
            return 0;
        }
        for (String url : info.urls) {
            HttpURLConnection connection = null;
            try {
                connection = DownloadHttpHelper.openRangeConnection(new URL(url), false, info.curHost, 0, 0);
                connection.setInstanceFollowRedirects(true);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
                    String range = connection.getHeaderField("Content-Range");
                    if (range != null && range.contains("/")) {
                        return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                    }
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    return DownloadHttpHelper.getContentLength(connection);
                }
            } catch (Exception ignored) {
                // the next URL is tried
            } finally {
                DownloadHttpHelper.disconnectQuietly(connection);
            }
        }
        return 0;
    }

    private void install(DownloadInfo info) {
        if (TextUtils.isEmpty(info.finalFilePath) || !new File(info.finalFilePath).exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(android.net.Uri.fromFile(new File(info.finalFilePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        info.status = 8;
        installer.putTask(info);
        onDownloadPaused(info);
        startActivity(intent);
    }

    private void broadcast(int command, DownloadInfo info) {
        int count = listeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                listeners.getBroadcastItem(i).onInfoChanged(command, info);
            } catch (RemoteException ignored) {
                // a dead listener is dropped by the list
            }
        }
        listeners.finishBroadcast();
    }

    private void broadcastList(int command, List<DownloadInfo> infos) {
        int count = listeners.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                listeners.getBroadcastItem(i).onInfosChanged(command, infos);
            } catch (RemoteException ignored) {
                // a dead listener is dropped by the list
            }
        }
        listeners.finishBroadcast();
    }

    @Override
    public void onDownloadPaused(DownloadInfo downloadInfo) {
        broadcast(-3, downloadInfo);
    }

    @Override
    public void onDownloadStopped(DownloadInfo downloadInfo) {
        broadcast(-2, downloadInfo);
    }

    @Override
    public void onDownloadFailed(DownloadInfo downloadInfo) {
        broadcast(-1, downloadInfo);
    }

    @Override
    public void onDownloadRemoved(DownloadInfo downloadInfo) {
        broadcast(-4, downloadInfo);
    }

    @Override
    public void onCacheInit(ArrayList<DownloadInfo> infos) {
        broadcastList(-6, infos);
    }
}
