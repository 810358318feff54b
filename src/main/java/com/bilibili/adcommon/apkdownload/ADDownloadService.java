/*
 * Runs ad APK downloads as an Android service that clients can both start and bind to. Bound
 * clients talk to it through one Messenger. IncomingHandler reads each message code (1 to 6) and
 * passes the work to ADDownloadManager, ApkDownloadStore or PendingTaskStore. The
 * ExtendedDownloadListener callbacks this class implements update notifications where needed, then
 * forward the info to every known client Messenger with a negative code. onStartCommand is a
 * second way in: an ADDownloadInfo extra is started through the store and then sent back into the
 * handler, so it goes through the same checks as client messages. onCreate builds the shared state
 * and registers five receivers, and onDestroy unregisters them and clears the fields that the
 * handler checks for null.
 */
package com.bilibili.adcommon.apkdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.player.ApkDownloadStore;
import app.player.DownloadListener4;
import app.player.DownloadNotifier2;
import app.player.ErrorLogger2;
import app.player.ExtendedDownloadListener;
import app.player.InstallActionReceiver;
import app.player.IntentResolver;
import app.player.LocalApkListener;
import app.player.NetworkChangeReceiver2;
import app.player.NotificationActionReceiver;
import app.player.PackageAddedReceiver;
import app.player.PackageReceiver;
import app.player.PendingTaskStore;
import app.ResourceIds4;
import app.player.ToastHelper;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ADDownloadService extends Service implements ExtendedDownloadListener {

    /**
     * Starts downloads by package and URL, and loads local APKs for message 6. The scheduler below
     * is built around it.
     */
    private ApkDownloadStore downloadManager;
    /**
     * Set to null in onDestroy; the handler treats a null scheduler as the sign to drop every
     * message.
     */
    private ADDownloadManager scheduler;

    private PackageAddedReceiver downloadReceiver;
    private InstallActionReceiver apkInstallReceiver;
    private NetworkChangeReceiver2 deleteReceiver;
    private PackageReceiver packageReceiver;
    private NotificationActionReceiver progressReceiver;
    private DownloadNotifier2 notificationHelper;

    private PendingTaskStore pendingStore;

    private Handler handler;

    private Messenger messenger;
    /**
     * Filled only from the replyTo of incoming messages, and shrunk only when a send to a client
     * throws RemoteException.
     */
    private List<Messenger> clients;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new ApkDownloadStore(this);
        // Must come after the store, because the manager is built with it.
        scheduler = new ADDownloadManager(this, downloadManager);
        pendingStore = new PendingTaskStore();
        clients = new ArrayList<>();
        // The handler keeps only a weak reference to the service, so queued messages do not keep a
        // destroyed service alive.
        handler = new IncomingHandler(this);
        messenger = new Messenger(handler);

        // The receivers share pendingStore and scheduler with the handler, so work passed in
        // through broadcasts lands in the same task state.
        downloadReceiver = new PackageAddedReceiver(pendingStore, scheduler, this);
        apkInstallReceiver = new InstallActionReceiver(pendingStore);
        packageReceiver = new PackageReceiver(scheduler);
        deleteReceiver = new NetworkChangeReceiver2(scheduler);
        progressReceiver = new NotificationActionReceiver(pendingStore);
        notificationHelper = DownloadNotifier2.getInstance();

        registerReceiver(downloadReceiver, PackageAddedReceiver.buildFilter());
        registerReceiver(apkInstallReceiver, InstallActionReceiver.createIntentFilter());
        registerReceiver(deleteReceiver, NetworkChangeReceiver2.createIntentFilter());
        registerReceiver(packageReceiver, PackageReceiver.createIntentFilter());
        registerReceiver(progressReceiver, NotificationActionReceiver.createIntentFilter());

        // Clears notifications left over from an earlier instance before any new ones are posted.
        DownloadNotifier2.getInstance().cancelAll(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same binder, so all clients feed the single IncomingHandler.
        return messenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            ADDownloadInfo downloadInfo = intent.getParcelableExtra("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_INFO");
            // An intent without an info extra, package name or URL is ignored, and only the
            // superclass result is returned.
            if (downloadInfo != null && downloadInfo.pkgName != null && downloadInfo.url != null) {
                // Unlike message 1, which passes 0L, this passes the extra's totalLength along.
                downloadManager.startDownload(scheduler, downloadInfo.pkgName, downloadInfo.url, downloadInfo.type, downloadInfo.totalLength, downloadInfo.enableDialog, new DownloadListener4() {
                    @Override
                    public void onDownloadUpdate(ADDownloadInfo info) {
                        // The reported info is paired with the extra's info before being sent as a
                        // message, so the space, storage and URL checks of case 2, or the
                        // pending-store path of case 4, run on it.
                        IntentResolver.copyDownloadInfo(downloadInfo, info);
                        // already downloaded: hand over to the pending store (4), otherwise start it (2)
                        int action = info.status == 7 ? 4 : 2;
                        Message message = handler.obtainMessage(action);
                        Bundle data = new Bundle();
                        data.putParcelable("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_INFO", info);
                        message.setData(data);
                        message.sendToTarget();
                    }
                });
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadReceiver);
        unregisterReceiver(apkInstallReceiver);
        unregisterReceiver(deleteReceiver);
        unregisterReceiver(packageReceiver);
        unregisterReceiver(progressReceiver);
        // Release before nulling; once it is null, messages still queued stop at the manager check
        // in handleMessage.
        scheduler.release();
        scheduler = null;
        pendingStore = null;
        deleteReceiver = null;
        downloadReceiver = null;
        apkInstallReceiver = null;
        packageReceiver = null;
        progressReceiver = null;

        DownloadNotifier2.getInstance().cancelAll(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    private void checkInstallComplete() {
        if (scheduler.isIdle() && pendingStore.isEmpty()) {
        }
    }

    @Override
    public void onDownloadUpdate(ADDownloadInfo info) {
        // Progress goes only to clients; the other three callbacks refresh the notification first.
        sendToClients(-1, info);
    }

    @Override
    public void onInstalled(ADDownloadInfo info) {
        updateNotification(info);
        sendToClients(-2, info);
    }

    @Override
    public void onUpdated(ADDownloadInfo info) {
        updateNotification(info);
        sendToClients(-3, info);
    }

    @Override
    public void onRemoved(ADDownloadInfo info) {
        updateNotification(info);
        sendToClients(-4, info);
    }

    /**
     * Builds one template message and sends each client its own copy from Message.obtain, because
     * a Message object cannot be queued twice. Clients whose send throws are collected and removed
     * after the loop, not inside it, which would break the for-each iteration.
     */
    private void sendToClients(int what, ADDownloadInfo info) {
        Message message = Message.obtain(null, what);
        // The bundle carries ADDownloadInfo's class loader so the parcelable can be rebuilt on the
        // receiving side.
        Bundle bundle = new Bundle(ADDownloadInfo.class.getClassLoader());
        bundle.putParcelable("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_INFO", info);
        message.setData(bundle);

        final List<Messenger> toRemove = new ArrayList<>();

        for (Messenger messenger : clients) {
            try {
                messenger.send(Message.obtain(message));
            } catch (RemoteException e) {
                ErrorLogger2.log(e);
                toRemove.add(messenger);
            }
        }

        try {
            clients.removeAll(toRemove);
        } catch (Exception e) {
            ErrorLogger2.log(e);
        }
    }

    /**
     * Same send-and-prune pattern as sendToClients, but the payload is a list stored under the
     * cache key.
     */
    private void sendCacheToClients(int what, ArrayList<ADDownloadInfo> caches) {
        Message message = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("com.bilibili.adcommon.apkdownload.service.EXTRA_CACHE_INFO", caches);
        message.setData(bundle);

        final List<Messenger> toRemove = new ArrayList<>();

        for (Messenger messenger : clients) {
            try {
                messenger.send(Message.obtain(message));
            } catch (RemoteException e) {
                ErrorLogger2.log(e);
                toRemove.add(messenger);
            }
        }

        try {
            clients.removeAll(toRemove);
        } catch (Exception e) {
            ErrorLogger2.log(e);
        }
    }

    /**
     * Static nested class so the handler does not hold an implicit strong reference to the
     * service.
     */
    private static class IncomingHandler extends Handler {

        private WeakReference<ADDownloadService> serviceRef;

        IncomingHandler(ADDownloadService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            final ADDownloadService service = serviceRef.get();
            if (service == null) {
                return;
            }
            // A client is listed once, however many messages it sends with replyTo set.
            if (msg.replyTo != null && !service.clients.contains(msg.replyTo)) {
                service.clients.add(msg.replyTo);
            }

            // Defaults used when message 1 omits a field; useDialog stays true only until the
            // bundle lookup replaces it.
            boolean useDialog = true;
            String pkgName = null;
            String url = null;
            ADDownloadInfo info = null;

            final int action = msg.what;
            final int type = msg.arg1;
            Bundle data = msg.getData();

            // Message 1 carries plain strings. Every other code carries a parcelled info, so the
            // class loader is set before it is read.
            if (action == 1) {
                pkgName = data.getString("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_PKG");
                url = data.getString("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_URL");
                useDialog = data.getBoolean("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_DIALOG");
            } else {
                data.setClassLoader(ADDownloadInfo.class.getClassLoader());
                info = data.getParcelable("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_INFO");
            }

            // Checked after the client registration above, so a client can still be added while
            // the messages that follow are dropped.
            final ADDownloadManager manager = service.scheduler;
            if (manager == null) {
                return;
            }

            switch (action) {
                case 1: {
                    final ApkDownloadStore downloadStore = service.downloadManager;
                    // An empty package name or URL drops the request without telling clients.
                    if (TextUtils.isEmpty(url) || downloadStore == null || TextUtils.isEmpty(pkgName)) {
                        return;
                    }
                    // Total length is unknown here and passed as 0; progress from this listener
                    // reaches clients only as code -1.
                    downloadStore.startDownload(manager, pkgName, url, type, 0L, useDialog, new DownloadListener4() {
                        @Override
                        public void onDownloadUpdate(ADDownloadInfo info) {
                            service.sendToClients(-1, info);
                        }
                    });
                    break;
                }
                case 2: {
                    if (info == null) {
                        return;
                    }
                    // The info's total length and manager.getDownloadedLength(0L) go to
                    // IntentResolver.hasEnoughSpace; a false result shows a toast and the task is
                    // not started.
                    long total = info.totalLength;
                    long left = manager.getDownloadedLength(0L);
                    boolean sizeEnough = IntentResolver.hasEnoughSpace(total, left);
                    if (!sizeEnough) {
                        ToastHelper.showShort(service, service.getString(ResourceIds4.StringIds.ad_downloaderr_local_not_enough_space));
                        return;
                    }
                    // A true result from isStorageUnavailable shows the storage-error toast and
                    // stops here.
                    boolean exists = IntentResolver.isStorageUnavailable(info);
                    if ((exists)) {
                        ToastHelper.showShort(service, service.getString(ResourceIds4.StringIds.ad_downloaderr_local_storage_access_error));
                        return;
                    }
                    // URLUtil.isNetworkUrl accepts only http and https URLs; any other URL gets
                    // errorCode 302 and returns without starting or notifying clients.
                    boolean valid = URLUtil.isNetworkUrl(info.url);
                    if (!valid) {
                        info.errorCode = 302;
                        return;
                    }
                    // Only statuses 1 and 10 report a start before starting. For example, status 6
                    // starts with no report.
                    boolean isReStart = info.status == 1 | info.status == 10;
                    if (isReStart) {
                        ADDownloadReporter.reportStartDownload(info);
                    }

                    manager.startDownload(info);
                    break;
                }
                case 3: {
                    if (info == null) {
                        return;
                    }
                    // Pause, pending and cancel (3, 4, 5) each just pass the info on, dropping the
                    // message when info is null.
                    manager.pauseTask(info);
                    break;
                }
                case 4: {
                    final PendingTaskStore pendingStore = service.pendingStore;
                    if (pendingStore == null || info == null) {
                        return;
                    }
                    pendingStore.add(service, info);
                    break;
                }
                case 5: {
                    if (info == null) {
                        return;
                    }
                    manager.cancelTask(info);
                    break;
                }
                case 6: {
                    if (service.downloadManager == null) {
                        return;
                    }
                    // Local APKs load first, then active tasks not already in that list are
                    // appended (contains uses equals), and the result goes to clients as code -6.
                    // For example, local [A, B] and tasks [B, C] give [A, B, C].
                    service.downloadManager.loadLocalApks(new LocalApkListener() {
                        @Override
                        public void onLocalApksLoaded(ArrayList<ADDownloadInfo> cached) {
                            List<ADDownloadInfo> missions = manager.getAllTasks();
                            for (ADDownloadInfo info : missions) {
                                if (!cached.contains(info)) {
                                    cached.add(info);
                                }
                            }
                            service.sendCacheToClients(-6, cached);
                        }
                    });
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Status 0 and null are ignored. Every other call first cancels the info's notification and
     * then posts the one for its status. Status 1 and statuses without a case, such as 8, are left
     * with no notification.
     */
    public void updateNotification(ADDownloadInfo info) {
        if (info == null || info.status == 0) {
            return;
        }
        notificationHelper.cancelInfoNotification(this, info);
        int status = info.status;
        switch (status) {
            case 1:
                notificationHelper.cancelInfoNotification(this, info);
                break;
            case 2:
                notificationHelper.showActionNotification(this, info, getString(ResourceIds4.StringIds.ad_downloadstate_in_queue), notificationHelper.getQusIntent(info, this));
                break;
            case 3:
                notificationHelper.showIndeterminateProgress(this, info, getString(ResourceIds4.StringIds.ad_downloadstate_preparing));
                break;
            case 4:
                notificationHelper.showProgress(this, info, notificationHelper.getQusIntent(info, this));
                break;
            case 5:
                notificationHelper.showIndeterminateProgress(this, info, getString(ResourceIds4.StringIds.ad_downloadstate_will_stop));
                break;
            case 6:
                notificationHelper.showActionNotification(this, info, getString(ResourceIds4.StringIds.ad_downloadstate_stopped), notificationHelper.getQusIntent(info, this));
                break;
            case 7:
                // Status 7 broadcasts the install action carrying the info before posting the
                // install notification, so InstallActionReceiver sees it.
                Intent intent = new Intent(InstallActionReceiver.ACTION_INSTALL);
                intent.putExtra("parcel_ad_download_info", info);
                sendBroadcast(intent);
                notificationHelper.showInstallNotification(this, info, getString(ResourceIds4.StringIds.ad_downloadstate_downloaded));
                break;
            case 9:
                notificationHelper.showActionNotification(this, info, getString(ResourceIds4.StringIds.ad_downloadstate_installing), null);
                break;
            case 10:
                notificationHelper.showOpenNotification(this, info, getString(ResourceIds4.StringIds.ad_downloadstate_installed));
                // Runs after the opened-state notification is posted for status 10.
                checkInstallComplete();
                break;
            case 11:
                notificationHelper.showDownloadNotification(this, info);
                break;
        }
    }
}
