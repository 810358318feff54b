/*
 * Connects callers to a bound download service and forwards download requests to it. Each public
 * request first makes sure the service is started. If the client is already bound, it calls the
 * binder proxy at once. If not, it queues the request and binds, and onServiceConnected then
 * replays the queues in a fixed order. Service callbacks arrive on binder threads through a
 * registered listener stub, are wrapped into Messages, and are dispatched on the main looper to a
 * weakly held observer by command code. onDownloadClick turns a DownloadInfo's status into a
 * launch, pause or start action, checking the network and asking the user where needed.
 */
package com.bilibili.game.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.URLUtil;
import android.widget.Toast;

import app.player.ErrorReporter2;
import app.player.ToastUtils;
import app.player.CacheInfoObserver;
import app.player.PkgListObserver;
import app.player.DownloadStatusListener;
import app.player.InfoListObserver;
import app.player.DownloadStats;
import app.player.DownloadUtils;

import com.bilibili.game.FreeDataHelper;
import com.bilibili.game.R;
import com.bilibili.game.IDowloadInterface;
import com.bilibili.game.IDownloadListener;
import com.bilibili.game.api.BiliGameDetail;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.game.service.exception.DownloadErrorMessages;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.android.log.BLog;

/**
 * Acts as its own ServiceConnection, so the same instance passed to bindService and unbindService
 * receives the connect and disconnect callbacks that flip the connected flag and replay queued
 * requests.
 */
public class DownloadClient implements ServiceConnection {

    /**
     * Invoked with the action code on the caller's thread, before any reporting or service call
     * for that action.
     */
    public interface StatusCallback {

        void onStatusChanged(int newStatus);
    }

    private static final String TAG = "DownloadClient";
    /**
     * Info actions queued while unbound, keyed by action code. A second request with the same code
     * before connecting replaces the earlier info, so only the last info per action is sent.
     */
    private SparseArray<DownloadInfo> pendingInfos = new SparseArray<DownloadInfo>();
    /**
     * Queued start requests, each holding either one package name or a package list, replayed as
     * action 1. Copy-on-write lists let the replay loops iterate over a snapshot.
     */
    private List<PendingAction> pendingDownloads = new CopyOnWriteArrayList<PendingAction>();
    /**
     * Queued add-batch requests, replayed as action 8.
     */
    private List<PendingAction> pendingBatches = new CopyOnWriteArrayList<PendingAction>();
    /**
     * Holds at most one pending "cache" or "pauseAll" request. A later call overwrites an earlier
     * one, and on connect the stored name selects action 7 for "pauseAll" and 6 otherwise.
     */
    private PendingAction pendingSingleAction;
    /**
     * Set in onServiceConnected and cleared by release or onServiceDisconnected. Every send method
     * checks it and does nothing while it is false.
     */
    private boolean connected;
    /**
     * Bound to the main looper, so observer callbacks run on the UI thread whichever binder thread
     * delivered them.
     */
    private ClientHandler handler = new ClientHandler(Looper.getMainLooper());
    private Messenger messenger = new Messenger(handler);
    private Messenger serviceMessenger;
    /**
     * Binder proxy through which every request is sent. It is assigned when the service connects.
     */
    private IDowloadInterface downloadService;
    /**
     * Kept so that release can unregister the same stub instance that onServiceConnected
     * registered.
     */
    private IDownloadListener.IDownloadListenerStub listener;
    /**
     * Package of the most recently accepted click. Together with DownloadUtils.isRapidClick it
     * drops quick repeats on the same game while still letting a click on a different game
     * through.
     */
    private String lastPkgName;

    /**
     * A null observer is ignored and leaves the previous one in place. The handler holds the
     * observer only weakly, so the caller must keep its own reference or updates stop arriving.
     */
    public void setObserver(DownloadStatusListener observer) {

        if (observer != null) {
            handler.setListener(observer);
        }
    }

    /**
     * The listener is always cleared, so late callbacks are dropped, and the binding is always
     * released. The rest only runs while connected; before that, queued requests are not cleared.
     */
    public void release(Context context) {

        if (context != null) {

            handler.clearListener();

            // unbindService swallows IllegalArgumentException, so releasing a client that never
            // bound does not throw.
            unbindService(context, this);
            if (connected) {
                try {
                    // Unregisters through the still-held proxy before nulling it. A
                    // RemoteException is reported rather than thrown, so the cleanup below still
                    // runs.
                    downloadService.unRegister(listener);
                } catch (RemoteException e) {
                    ErrorReporter2.report(e);
                }
                downloadService = null;
                listener = null;
                pendingDownloads.clear();
                pendingBatches.clear();
                pendingSingleAction = null;
                pendingInfos.clear();
                connected = false;
            }
        }
    }

    /**
     * Requests action 1 for one package. While unbound, each call queues another entry and calls
     * bindService again, and onServiceConnected later replays all queued entries.
     */
    public void startDownloadByName(Context context, String pkgName, int downloadFrom) {

        if (context != null && pkgName != null) {

            // Starts the service explicitly when it is not running, so it is started and not only
            // bound.
            ensureServiceStarted(context);

            if (!connected) {
                PendingAction action = new PendingAction(pkgName, downloadFrom);
                pendingDownloads.add(action);
                bindService(context, this);
            } else {
                sendAction(1, downloadFrom, pkgName);
            }
        }
    }

    /**
     * Follows the same flow as startDownloadByName for a list, and ignores a null or empty list.
     * The queued entry has a null pkgName, so the replay loop sends it as a batch.
     */
    public void startBatchDownload(Context context, List<String> pkgNames, int downloadFrom) {

        if (context != null && pkgNames != null && !pkgNames.isEmpty()) {

            ensureServiceStarted(context);

            if (!connected) {
                PendingAction action = new PendingAction(pkgNames, downloadFrom);
                pendingDownloads.add(action);
                bindService(context, this);
            } else {
                sendBatchAction(1, downloadFrom, pkgNames);
            }
        }
    }

    /**
     * Requests action 6 under the marker name "cache". While unbound it replaces any pending
     * pauseAll, because both use pendingSingleAction.
     */
    public void startCacheAll(Context context, int downloadFrom) {

        if (context != null) {

            ensureServiceStarted(context);

            if (!connected) {

                pendingSingleAction = new PendingAction("cache", downloadFrom);
                bindService(context, this);
            } else {
                sendAction(6, downloadFrom, "cache");
            }
        }
    }

    /**
     * Requests action 8 for a package list. Unlike startBatchDownload, a null or empty list is not
     * rejected. A queued null list is skipped on replay because both pkgName and pkgNames are
     * null, while a connected call passes the list to the service unchanged.
     */
    public void addBatchAction(Context context, List<String> pkgNames, int downloadFrom) {

        if (context != null) {

            ensureServiceStarted(context);

            if (!connected) {
                PendingAction action = new PendingAction(pkgNames, downloadFrom);
                pendingBatches.add(action);
                bindService(context, this);
            } else {
                sendBatchAction(8, downloadFrom, pkgNames);
            }
        }
    }

    /**
     * Requests action 7 under the marker name "pauseAll". It shares the single pending slot with
     * startCacheAll, so the last of the two called before connecting wins.
     */
    public void pauseAll(Context context, int downloadFrom) {

        if (context != null) {

            ensureServiceStarted(context);

            if (!connected) {
                pendingSingleAction = new PendingAction("pauseAll", downloadFrom);
                bindService(context, this);
            } else {
                sendAction(7, downloadFrom, "pauseAll");
            }
        }
    }

    /**
     * Rewrites the source code stored in the info that is sent to the service. Codes 1 to 4 become
     * 258 and code 5 becomes 257, so downloadFrom 3 gives 258. Any other code leaves the field
     * unchanged. The passed info is modified in place.
     */
    private void setDownloadFrom(int downloadFrom, DownloadInfo downloadInfo) {
        switch (downloadFrom) {
            case 1:
            case 2:
            case 3:
            case 4:
                downloadInfo.downloadFrom = 258;
                break;
            case 5:
                downloadInfo.downloadFrom = 257;
                break;
        }
    }

    /**
     * Same as performActionWithCallback, with no status callback.
     */
    public void performAction(Context context, int action, DownloadInfo downloadInfo, int downloadFrom) {
        performActionWithCallback(context, action, downloadInfo, downloadFrom, null);
    }

    /**
     * Steps run in a fixed order: notify the callback, rewrite the source, record start statistics
     * for action 2, and report an event unless the action is 5. The request is then sent or
     * queued, and status statistics follow for source 5. The reports happen even when the request
     * is only queued.
     */
    private void performActionWithCallback(Context context, int action, DownloadInfo downloadInfo,
                                           int downloadFrom, @Nullable StatusCallback callback) {

        // A null context, info or package name makes the whole call a no-op, including the
        // callback.
        if (context != null && downloadInfo != null && downloadInfo.pkgName != null) {

            if (null != callback) {
                callback.onStatusChanged(action);
            }

            setDownloadFrom(downloadFrom, downloadInfo);

            if (action == 2) {
                DownloadStats.reportStart(downloadInfo);
            }

            // Action 5 is the one deleteGame sends, so deletions are not reported here. The report
            // helpers read the info's current status, not the action code.
            if (action != 5) {
                switch (downloadFrom) {
                    case 1:
                        reportStatus(downloadInfo, downloadInfo.gameId);
                        break;
                    case 2:
                        reportDownload(downloadInfo, downloadInfo.gameId, downloadInfo.index);
                        break;
                    default:
                        break;
                }
            }

            ensureServiceStarted(context);

            if (!connected) {
                // Keyed by action, so this overwrites any info already queued for the same action.
                pendingInfos.put(action, downloadInfo);
                bindService(context, this);
            } else {
                sendInfoAction(action, downloadInfo);
            }

            // Runs after the request has been sent or queued, only for source 5.
            if (downloadFrom == 5) {
                DownloadStats.reportStatus(downloadInfo);
            }
        }
    }

    /**
     * Entry point for a tap on a game's download button. It filters the URLs, drops rapid repeats,
     * and then branches on info.status.
     */
    public void onDownloadClick(Context context, DownloadInfo info, int downloadFrom,
                                StatusCallback callback) {
        if (null != context && null != info && null != info.pkgName) {
            List<String> newUrls = new ArrayList<>();
            // Keeps only http or https URLs as judged by URLUtil.isNetworkUrl. For example, a list
            // holding one http and one ftp URL is cut to the http one.
            for (String url : info.urls) {
                if (URLUtil.isNetworkUrl(url)) {
                    newUrls.add(url);
                }
            }
            // If no URL passes the filter, the original list is left unchanged and processing
            // continues after the toast.
            if (newUrls.size() > 0) {
                info.urls = newUrls;
            } else {
                ToastUtils.showShort(context, "下载链接非法! ");
            }

            // 同一个游戏被快速重复点击时直接忽略本次点击
            if (TextUtils.equals(info.pkgName, lastPkgName) && DownloadUtils.isRapidClick()) {
                return;
            } else {
                // Updated only when the click is accepted, so a dropped repeat does not reset the
                // comparison.
                lastPkgName = info.pkgName;
            }

            // Statuses 2 and 4 count as in progress. forceDownload turns any other status into 1,
            // so a status 7 game with forceDownload goes to the start branch instead of launching.
            boolean isPause = (info.status == 4 || info.status == 2);
            if (info.forceDownload && !isPause) {
                info.status = 1;
            }
            // Type 10 marks a silent request. It suppresses toasts, dialogs and app launches, and
            // on a mobile network it starts without asking.
            boolean silent = (info.type == 10);
            switch (info.status) {
                // Launches the app only when installedVersion is not positive or equals
                // fileVersion. Action 4 is sent in every case: with installed 3 and file 5 there
                // is no launch, but action 4 still goes out.
                case 7:
                    if (!silent) {
                        if (info.installedVersion <= 0 || info.installedVersion == info
                                .fileVersion) {
                            DownloadUtils.launchApp(context, info.pkgName, info.name);
                        }
                    }
                    performActionWithCallback(context, 4, info, downloadFrom,
                            callback);
                    break;
                // Statuses 2 and 4 are treated as a request to pause, so action 3 is sent.
                case 2:
                case 4:
                    performActionWithCallback(context, 3, info, downloadFrom,
                            callback);
                    if (!silent) {
                        ToastUtils.showShort(context, context.getString(R.string
                                .game_download_pause) + DownloadUtils.getFullName(info));
                    }
                    break;
                // Statuses 1, 6 and 10 start a download only when
                // DownloadErrorMessages.isKnownErrorCode accepts errorCode. Otherwise the click
                // ends with no service call.
                case 1:
                case 6:
                case 10:
                    if (DownloadErrorMessages.isKnownErrorCode(info.errorCode)) {
                        // -1: 无网络, 0: 移动网络, 1: wifi
                        int netImplType = DownloadUtils.getActiveNetworkType(context);
                        // With no network, a toast is shown (unless silent) and nothing is sent.
                        if (netImplType == -1) {
                            if (!silent) {
                                ToastUtils.showShort(context, context.getString(R.string.game_download_please_connect_network));
                            }
                            break;
                        } else if (netImplType == 0) {
                            // A silent request on mobile data starts at once with netStat 0, with
                            // no prompt.
                            if (silent) {
                                info.netStat = 0;
                                performActionWithCallback(context, 2,
                                        info, downloadFrom, callback);
                                break;
                            } else {
                                String mobileString = context.getString(R.string
                                        .game_download_gprs_unicom_message);

                                // 0 表示没有免流, 此时弹窗确认
                                final int carrierType = FreeDataHelper.getOperatorType(context);
                                // A non-zero carrier type starts the download without a dialog.
                                // Types 1 and 2 pick carrier-specific tips and any other non-zero
                                // type picks the generic tip.
                                if (carrierType != 0) {
                                    if (carrierType == 1) {
                                        ToastUtils.show(context, context.getString(R.string
                                                .game_download_tips_free_data_unicom), Toast.LENGTH_SHORT);
                                    } else if (carrierType == 2) {
                                        ToastUtils.show(context, context.getString(R.string
                                                .game_download_tips_free_data_telecom), Toast.LENGTH_SHORT);
                                    } else {
                                        ToastUtils.show(context, context.getString(R.string
                                                .game_download_tips_free_data), Toast.LENGTH_SHORT);
                                    }
                                    info.netStat = 0;
                                    performActionWithCallback(context, 2,
                                            info, downloadFrom, callback);
                                } else {
                                    // The context is cast to Activity here, so this path needs an
                                    // Activity context. If the Activity is finishing, no dialog is
                                    // shown and nothing is sent.
                                    if (context != null && !((Activity) context).isFinishing()) {
                                        new AlertDialog.Builder(context)
                                                .setTitle(context.getString(R.string
                                                        .game_download_gprs_warning))
                                                .setMessage(mobileString)
                                                .setNegativeButton(context.getString(R.string
                                                                .game_download_not_to_download),
                                                        null)
                                                .setPositiveButton(
                                                        context.getString(R.string
                                                                .game_download_want_to_download),
                                                        new DialogInterface.OnClickListener() {
                                                            // Only the positive button starts the download. The
                                                            // negative button has no listener, so dismissing the
                                                            // dialog sends nothing and netStat is left
                                                            // unchanged.
                                                            @Override
                                                            public void onClick
                                                                    (DialogInterface dialog,
                                                                     int which) {
                                                                info.netStat = 0;
                                                                performActionWithCallback(context,
                                                                        2,
                                                                        info, downloadFrom,
                                                                        callback);
                                                                ToastUtils.show(context,
                                                                        context.getString(R.string
                                                                                .game_download_start),
                                                                        Toast.LENGTH_SHORT);
                                                            }
                                                        }).create().show();
                                    }
                                }
                            }
                        } else if (netImplType == 1) {
                            // On wifi the download starts with netStat 1. Any network type other
                            // than -1, 0 or 1 falls through, and nothing is sent.
                            info.netStat = 1;
                            performActionWithCallback(context, 2, info,
                                    downloadFrom, callback);
                            if (!silent) {
                                ToastUtils.showShort(context, context.getString(R.string
                                        .game_download_start));
                            }
                        }
                    }
                    break;
                // Status 9 opens the game: source 5 uses openGame, other sources use launchApp.
                // Then only an event is reported, with no service call.
                case 9:
                    if (!silent) {
                        if (downloadFrom == 5) {
                            DownloadUtils.openGame(context, info);
                        } else {
                            DownloadUtils.launchApp(context, info.pkgName, info.name);
                        }
                    }
                    switch (downloadFrom) {
                        case 1:
                            reportStatus(info, info.gameId);
                            break;
                        case 2:
                            reportDownload(info, info.gameId, info.index);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only statuses 1, 6, 7 and 10 send action 5. The other listed statuses show a toast
     * explaining why deletion is refused. A null detail reports the game id as "0", and a null
     * info does nothing.
     */
    public void deleteGame(Context context, BiliGameDetail detail, DownloadInfo info,
                           int downloadFrom) {
        if (null != info) {
            switch (info.status) {
                case 1:
                    performAction(context, 5, info, downloadFrom);
                    ToastUtils.showShort(context, "清除游戏配置成功!");
                    break;
                case 2:
                case 3:
                case 9:
                    ToastUtils.showShort(context, R.string.game_install_delete_failed);
                    break;
                case 4:
                    ToastUtils.showShort(context, R.string.game_install_delete_downloading);
                    break;
                case 5:
                    ToastUtils.showShort(context, R.string.game_install_delete_pausing);
                    break;
                case 6:
                case 7:
                case 10:
                    performAction(context, 5, info, downloadFrom);
                    GameEventReporter.reportGameDetailClick(1, String.valueOf(detail != null ? detail.mId : 0), 4, "", 0, "", "");
                    ToastUtils.showShort(context, String.format(context.getString(R.string
                            .game_install_delete_success), DownloadUtils.getFullName(info)));
                    break;
                case 8:
                    ToastUtils.showShort(context, R.string.game_install_delete_instailling);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One constructor sets pkgName and the other sets pkgNames, with extraValue carrying
     * downloadFrom. The replay loops check for a non-empty pkgName first, then fall back to
     * pkgNames.
     */
    private static class PendingAction {

        private String pkgName;
        private int extraValue;
        private List<String> pkgNames;

        public PendingAction(String pkgName, int extraValue) {
            this.pkgName = pkgName;
            this.extraValue = extraValue;
        }

        public PendingAction(List<String> pkgNames, int extraValue) {
            this.pkgNames = pkgNames;
            this.extraValue = extraValue;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

        // Set first so that the send methods called during the replay below actually reach the
        // service.
        connected = true;
        serviceMessenger = new Messenger(service);
        downloadService = IDowloadInterface.IDowloadInterfaceStub.asInterface(service);
        // The stub methods run on binder threads. They copy the payload into a Message and hand it
        // to the main-looper handler instead of touching the observer directly.
        listener = new IDownloadListener.IDownloadListenerStub() {

            @Override
            public void onInfoChanged(int command, DownloadInfo downloadInfo) throws RemoteException {

                Message message = new Message();
                message.what = command;
                Bundle bundle = new Bundle();
                // This key, and the list keys below, must match the ones
                // ClientHandler.handleMessage reads.
                bundle.putParcelable("tv.danmaku.bili.services.apkdownload.service.EXTRA_DOWNLOAD_INFO", downloadInfo);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onInfosChanged(int command, List<DownloadInfo> cacheInfos) throws RemoteException {

                Message message = new Message();
                message.what = command;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("tv.danmaku.bili.services.apkdownload.service.EXTRA_CACHE_INFO",
                        new ArrayList<DownloadInfo>(cacheInfos));
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onInfosChange(int command, List<String> pkgNames) throws RemoteException {

                Message message = new Message();
                message.what = command;
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("tv.danmaku.bili.services.apkdownload.service.EXTRA_DOWNLOAD_PKG_LIST",
                        new ArrayList<String>(pkgNames));
                message.setData(bundle);
                handler.sendMessage(message);
            }
        };

        try {
            // The listener is registered before any queued request is replayed below.
            downloadService.register(listener);
        } catch (RemoteException e) {
            ErrorReporter2.report(e);
        }

        // Replay order is queued starts, then queued batch additions, then the single pending
        // action, then the per-info actions.
        for (PendingAction action : pendingDownloads) {
            if (!TextUtils.isEmpty(action.pkgName)) {
                sendAction(1, action.extraValue, action.pkgName);
            } else if (action.pkgNames != null) {
                sendBatchAction(1, action.extraValue, action.pkgNames);
            }
        }
        pendingDownloads.clear();

        for (PendingAction action : pendingBatches) {
            if (!TextUtils.isEmpty(action.pkgName)) {
                sendAction(8, action.extraValue, action.pkgName);
            } else if (action.pkgNames != null) {
                sendBatchAction(8, action.extraValue, action.pkgNames);
            }
        }
        pendingBatches.clear();

        if (pendingSingleAction != null) {
            // The marker name chosen by pauseAll or startCacheAll selects action 7 or 6.
            sendAction("pauseAll".equals(pendingSingleAction.pkgName) ? 7 : 6,
                    pendingSingleAction.extraValue, pendingSingleAction.pkgName);
        }
        pendingSingleAction = null;

        // SparseArray iterates in ascending key order, so queued info actions go out by action
        // code, not in the order they were requested. For example, a queued 3 followed by a queued
        // 2 sends 2 first.
        if (pendingInfos.size() != 0) {
            for (int i = 0; i < pendingInfos.size(); i++) {
                int action = pendingInfos.keyAt(i);
                sendInfoAction(action, pendingInfos.valueAt(i));
            }
        }
        pendingInfos.clear();
    }

    /**
     * Drops everything queued and marks the client as unbound, so later requests queue again and
     * call bindService.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {

        serviceMessenger = null;
        pendingDownloads.clear();
        pendingBatches.clear();
        pendingSingleAction = null;
        pendingInfos.clear();
        connected = false;
    }

    /**
     * Remote failures are reported, not thrown, so a caller never sees a RemoteException.
     */
    private void sendAction(int action, int from, String pkgName) {

        if (connected) {
            try {
                downloadService.actionDonwload(action, from, pkgName);
            } catch (RemoteException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    private void sendBatchAction(int action, int from, List<String> pkgNames) {
        if (connected) {
            try {
                downloadService.batchActionDownload(action, from, pkgNames);
            } catch (RemoteException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    private void sendInfoAction(int action, DownloadInfo downloadInfo) {

        if (connected) {
            try {
               // The source argument is always 0 here. The source reaches the service through
               // info.downloadFrom, which setDownloadFrom writes.
               downloadService.actionDonwloadInfo(action, 0, downloadInfo);
            } catch (RemoteException e) {
                ErrorReporter2.report(e);
            }
        }
    }

    /**
     * Looks the service up by class name and starts it only if it is not already running.
     */
    private static void ensureServiceStarted(Context context) {

        if (!DownloadUtils.isServiceRunning(context, DownloadService.class.getName())) {
            startService(context);
        }
    }

    private static void startService(Context context) {

        try {
            // Any Throwable is logged, so the caller still goes on to bindService.
            context.startService(new Intent(context, DownloadService.class));
        } catch (Throwable throwable) {
            BLog.e(TAG, "startService", throwable);
        }
    }

    private static void bindService(Context context, ServiceConnection connection) {

        try {
            // BIND_AUTO_CREATE creates the service if needed. If binding throws, the error is
            // logged, connected stays false and the request remains queued.
            context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
        } catch (Throwable throwable) {
            BLog.e(TAG, "bindService", throwable);
        }
    }

    private static void unbindService(Context context, ServiceConnection connection) {

        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException, which is
            // ignored here.
            context.unbindService(connection);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * A static class holding the observer through a WeakReference, so pending messages keep
     * neither the client nor the observer alive.
     */
    private static class ClientHandler extends Handler {

        private WeakReference<DownloadStatusListener> listenerRef;

        public ClientHandler(Looper looper) {
            super(looper);
        }

        public void setListener(DownloadStatusListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        public void clearListener() {
            listenerRef = null;
        }

        /**
         * Returns early when no observer is set or it has been collected, and ignores messages
         * without data. Codes -8, -7 and -6 reach the observer only if it implements the matching
         * sub-interface. Codes -4 to -1 go to the base listener, and every other code is ignored.
         */
        @Override
        public void handleMessage(Message msg) {

            if (listenerRef == null || listenerRef.get() == null) {
                return;
            }

            int command = msg.what;
            Bundle bundle = msg.peekData();
            if (bundle != null) {

                // The class loader must be set before unparcelling DownloadInfo, or the framework
                // loader cannot find the class.
                bundle.setClassLoader(DownloadInfo.class.getClassLoader());
                // Read for every command. For the list commands it is null and unused.
                DownloadInfo downloadInfo = bundle.getParcelable("tv.danmaku.bili.services.apkdownload.service.EXTRA_DOWNLOAD_INFO");
                DownloadStatusListener listener = listenerRef.get();
                if (listener != null) {
                    switch (command) {
                        case -8:
                            if (listener instanceof PkgListObserver) {
                                ArrayList<String> pkgNames = bundle.getStringArrayList("tv.danmaku.bili.services.apkdownload.service.EXTRA_DOWNLOAD_PKG_LIST");
                                ((PkgListObserver) listener).onCacheRemove(pkgNames);
                            }
                            break;
                        case -7:
                            if (listener instanceof InfoListObserver) {
                                ArrayList<DownloadInfo> infos = bundle.getParcelableArrayList("tv.danmaku.bili.services.apkdownload.service.EXTRA_CACHE_INFO");
                                ((InfoListObserver) listener).onPauseAll(infos);
                            }
                            break;
                        case -6:
                            if (listener instanceof CacheInfoObserver) {
                                ArrayList<DownloadInfo> infos = bundle.getParcelableArrayList("tv.danmaku.bili.services.apkdownload.service.EXTRA_CACHE_INFO");
                                ((CacheInfoObserver) listener).onCacheInit(infos);
                            }
                            break;
                        case -4:
                            listener.onDownloadRemoved(downloadInfo);
                            break;
                        case -3:
                            listener.onDownloadPaused(downloadInfo);
                            break;
                        case -2:
                            listener.onDownloadStopped(downloadInfo);
                            break;
                        case -1:
                            listener.onDownloadFailed(downloadInfo);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Status 1, 6 or 10 reports event 5 only when currentLength is 0, status 4 reports 6, and
     * status 9 reports 7. Any other status reports nothing. The status is read before the
     * requested action is applied.
     */
    private void reportStatus(DownloadInfo downloadInfo, int gameId) {
        switch (downloadInfo.status) {
            case 1:
            case 6:
            case 10: {
                if (downloadInfo.currentLength == 0) {
                    GameEventReporter.reportGameDetailClick(1, String.valueOf(gameId),  5, "", 0, "", "");
                }
                break;
            }
            case 4: {
                GameEventReporter.reportGameDetailClick(1, String.valueOf(gameId), 6, "", 0, "", "");
                break;
            }
            case 9: {
                GameEventReporter.reportGameDetailClick(1, String.valueOf(gameId),  7, "", 0, "", "");
                break;
            }
        }
    }

    /**
     * Reports event 8 for status 1, 6 or 10 with nothing downloaded, and 10 once bytes exist, so
     * status 6 with currentLength 1024 gives 10. Statuses 2, 3 and 4 give 9 and status 9 gives 11.
     * Any other status maps to -1, which suppresses the report, as does a null info.
     */
    private void reportDownload(DownloadInfo downloadInfo, int gameId, int index) {
        int reportAction = 8;
        if (downloadInfo != null) {
            switch (downloadInfo.status) {
                case 1:
                case 10: {
                    if (downloadInfo.currentLength != 0) {
                        reportAction = 10;
                    }
                    break;
                }
                case 2:
                case 3:
                case 4: {
                    reportAction = 9;
                    break;
                }
                case 6: {
                    if (downloadInfo.currentLength != 0) {
                        reportAction = 10;
                    }
                    break;
                }
                case 9: {
                    reportAction = 11;
                    break;
                }
                default: {
                    reportAction = -1;
                    break;
                }
            }
            if (reportAction != -1) {
                GameEventReporter.reportMyGameClick(1, reportAction, "", index, gameId, "", "");
            }
        }
    }
}
