/*
 * Drives ADDownloadService in two ways: by starting it with an Intent that carries an
 * ADDownloadInfo, and by sending numbered Messenger commands over a bound connection. Commands
 * issued before the binding completes wait in three places: URL requests, a single cache request,
 * and info requests. onServiceConnected replays them in that order, while a disconnect or release
 * discards them. Replies arrive on a main-looper handler that maps negative message codes to the
 * registered ExtendedDownloadListener. handleDownloadClick validates a click, picks an action from
 * the info's status code, may show a confirmation dialog, and ends in sendOrQueue.
 */
package com.bilibili.adcommon.apkdownload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.URLUtil;
import android.widget.Toast;

import app.player.DownloadCallback;
import app.player.ErrorLogger2;
import app.player.ExtendedDownloadListener;
import app.player.HttpConnectionUtils;
import app.player.IntentResolver;
import app.player.LocalApkListener;
import app.player.ResourceIds4;
import app.player.ToastUtils;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.apkdownload.exception.ADDownloadErrorHelper;
import com.bilibili.adcommon.basic.EnterType;
import com.bilibili.adcommon.commercial.AdThreads;
import com.bilibili.adcommon.widget.AdDownloadDialog;
import com.bilibili.adcommon.widget.AdDownloadDialogV2;
import com.bilibili.base.BiliContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadServiceClient implements ServiceConnection {
    /**
     * Queued info commands with their request codes, one entry per command, replayed in insertion
     * order.
     */
    private ArrayList<Pair<Integer, ADDownloadInfo>> pendingInfoRequests = new ArrayList<>();
    /**
     * Requests from startDownloadByUrl made while unbound; they are replayed as request code 1.
     */
    private ArrayList<PendingRequest> pendingRequests = new ArrayList<>(50);
    /**
     * Holds only the latest cache request; a second startCache call before connection replaces the
     * first.
     */
    private PendingRequest pendingCacheRequest;

    /**
     * Bound to the main looper, so listener callbacks run on the main thread.
     */
    private ClientHandler handler = new ClientHandler(Looper.getMainLooper());
    /**
     * Set as replyTo on every outgoing message, so the service answers through the handler.
     */
    private Messenger replyMessenger = new Messenger(handler);
    private Messenger serviceMessenger;
    /**
     * Set true only in onServiceConnected; sendRequest and sendInfoRequest send nothing while it
     * is false, which is why callers queue first.
     */
    private boolean connected;

    /**
     * Package of the last click that passed the frequency check. It is not updated when a click is
     * throttled.
     */
    private String lastPkgName;

    /** {@link ServiceConnection} method of the download service. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        serviceMessenger = new Messenger(service);
        connected = true;

        // Each queue is cleared after its replay, so every queued command is sent once.
        for (PendingRequest pendingRequest : pendingRequests) {
            sendRequest(1, pendingRequest.netStat, pendingRequest.pkgName, pendingRequest.url, pendingRequest.showDialog);
        }
        pendingRequests.clear();

        if (pendingCacheRequest != null) {
            // Sent with an empty URL, the same as startCache's connected path.
            sendRequest(6, pendingCacheRequest.netStat, pendingCacheRequest.pkgName, "", pendingCacheRequest.showDialog);
        }
        pendingCacheRequest = null;

        for (Pair<Integer, ADDownloadInfo> pendingInfo : pendingInfoRequests) {
            sendInfoRequest(pendingInfo.first, pendingInfo.second);
        }
        pendingInfoRequests.clear();

    }

    /** {@link ServiceConnection} method of the download service. */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Queued commands are dropped here rather than kept for a later reconnect.
        serviceMessenger = null;
        pendingRequests.clear();
        pendingCacheRequest = null;
        pendingInfoRequests.clear();
        connected = false;
    }

    /** Sends a download command with a request data. */
    private void sendRequest(int request, int netStat, String pkg, String url, Boolean showDialog) {
        Message msg = Message.obtain();
        msg.what = request;
        msg.arg1 = netStat;
        msg.replyTo = replyMessenger;

        if (connected) {
            Bundle data = new Bundle();
            data.putString("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_PKG", pkg);
            data.putString("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_URL", url);
            if (showDialog != null) {
                data.putBoolean("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_DIALOG", showDialog);
            }
            msg.setData(data);

            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                ErrorLogger2.log(e);
            }
        }
    }

    /** Sends a download command with a information data. */
    private void sendInfoRequest(int request, ADDownloadInfo adDownloadInfo) {
        Message msg = Message.obtain();
        msg.what = request;
        msg.replyTo = replyMessenger;

        if (connected) {
            Bundle data = new Bundle();
            data.putParcelable("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_INFO", adDownloadInfo);
            msg.setData(data);

            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                ErrorLogger2.log(e);
            }
        }
    }

    /** Handler to get the callback of the download service. */
    private static class ClientHandler extends Handler {
        /**
         * Weak reference: once the listener is collected, incoming messages are ignored.
         */
        private WeakReference<ExtendedDownloadListener> callbackRef;

        public ClientHandler(Looper mainLooper) {
            super(mainLooper);
        }

        public void setListener(ExtendedDownloadListener downloadListener) {
            callbackRef = new WeakReference<>(downloadListener);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callbackRef == null || callbackRef.get() == null) {
                return;
            }

            int request = msg.what;

            Bundle peekData = msg.peekData();
            if (peekData == null) {
                return;
            }
            // The class loader must be set before getParcelable can rebuild the app's
            // ADDownloadInfo class. A message without a bundle is ignored.
            peekData.setClassLoader(ADDownloadInfo.class.getClassLoader());
            ADDownloadInfo adDownloadInfo = peekData.getParcelable("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_INFO");

            ExtendedDownloadListener listener = callbackRef.get();
            if (listener == null) {
                return;
            }

            // Codes -1 to -4 each pass the single info, which may be null, to the matching
            // callback. Code -6 delivers the cache-info list only when the listener also
            // implements LocalApkListener. Any other code is ignored.
            switch (request) {
                case -1:
                    listener.onDownloadUpdate(adDownloadInfo);
                    break;
                case -2:
                    listener.onInstalled(adDownloadInfo);
                    break;
                case -3:
                    listener.onUpdated(adDownloadInfo);
                    break;
                case -4:
                    listener.onRemoved(adDownloadInfo);
                    break;
                case -6:
                    if (listener instanceof LocalApkListener) {
                        ArrayList<ADDownloadInfo> adDownloadInfoList = peekData.getParcelableArrayList("com.bilibili.adcommon.apkdownload.service.EXTRA_CACHE_INFO");
                        ((LocalApkListener) listener).onLocalApksLoaded(adDownloadInfoList);
                    }
                    break;

            }
        }
    }

    /**
     * A null listener is ignored, so any earlier listener stays in place.
     */
    public void setListener(ExtendedDownloadListener listener) {
        if (listener != null) {
            handler.setListener(listener);
        }
    }

    /**
     * Does nothing without a context or when not connected. Otherwise it unbinds, stops the
     * service and drops all queued commands.
     */
    public void release(Context context) {
        if (context == null || !connected) {
            return;
        }
        unbindDownloadService(context, this);
        stopDownloadService(context);
        pendingRequests.clear();
        pendingInfoRequests.clear();
        pendingCacheRequest = null;
        connected = false;
    }

    /**
     * Only a null context or a null pkgName stops this; the URL is not checked. The service is
     * started if it is not running. The request is then either queued with a bind, or sent at once
     * as code 1.
     */
    public void startDownloadByUrl(Context context, String pkgName, String url, int netStat, boolean showDialog) {
        if (context == null || pkgName == null) {
            return;
        }
        ensureServiceRunning(context);
        if (!connected) {
            pendingRequests.add(new PendingRequest(pkgName, url, netStat, showDialog));
            bindDownloadService(context, this);
        } else {
            sendRequest(1, netStat, pkgName, url, showDialog);
        }
    }

    public void startCache(Context context, int netStat) {
        if (context == null) {
            return;
        }
        ensureServiceRunning(context);
        if (!connected) {
            pendingCacheRequest = new PendingRequest("cache", "", netStat, null);
            bindDownloadService(context, this);
        } else {
            sendRequest(6, netStat, "cache", "", null);
        }
    }

    /**
     * AD_WEB maps to 257 and every other entry type to 258; this is stamped into the info before
     * each Intent or message.
     */
    private void setDownloadFrom(EnterType enterType, ADDownloadInfo adDownloadInfo) {
        switch (enterType) {
            case AD_WEB:
                adDownloadInfo.downloadFrom = 257;
                break;
            default:
                adDownloadInfo.downloadFrom = 258;
                break;
        }
    }

    private boolean isWebType(EnterType enterType) {
        return enterType == EnterType.AD_WEB;
    }

    /**
     * Stamps the current network type and starts the service with the info through an Intent,
     * without binding. The start toast is shown after the call.
     */
    public void download(Context context, ADDownloadInfo adDownloadInfo, EnterType enterType) {
        adDownloadInfo.netStat = IntentResolver.getNetworkType(context);
        startDownloadService(context, adDownloadInfo, enterType);
        ToastUtils.show(context, context.getString(ResourceIds4.StringIds.ad_download_start), Toast.LENGTH_SHORT);
    }

    private void startDownloadService(Context context, ADDownloadInfo adDownloadInfo, EnterType enterType) {
        if (context == null || adDownloadInfo == null || adDownloadInfo.url == null) {
            return;
        }
        setDownloadFrom(enterType, adDownloadInfo);
        Intent intent = new Intent(context, ADDownloadService.class);
        intent.putExtra("com.bilibili.adcommon.apkdownload.service.EXTRA_DOWNLOAD_INFO", adDownloadInfo);
        context.startService(intent);
    }

    /**
     * Needs a context, an info and a pkgName, and the URL must be an http or https network URL. A
     * click on the same package as the last one is dropped when IntentResolver reports it as too
     * frequent.
     */
    public void handleDownloadClick(Context context, ADDownloadInfo adDownloadInfo, EnterType enterType) {
        if (context == null || adDownloadInfo == null || adDownloadInfo.pkgName == null) {
            return;
        }
        if (!URLUtil.isNetworkUrl(adDownloadInfo.url)) {
            ToastUtils.showShort(context, "下载链接非法! ");
            return;
        }
        if (TextUtils.equals(adDownloadInfo.pkgName, lastPkgName) && IntentResolver.isTooFrequent()) {
            return;
        }
        // A dialog is shown only when the info allows it and the entry type is neither AD_WEB nor
        // IMAX.
        boolean showDialog = adDownloadInfo.enableDialog && isDialogEnabled(enterType);
        lastPkgName = adDownloadInfo.pkgName;

        // Statuses 2, 4, 5 and 6 keep their value. For AD_WEB, any other status is rewritten to 1
        // so the click takes the start branch. Example: AD_WEB with status 7 becomes 1 and starts
        // a download instead of sending code 4.
        boolean isPaused = adDownloadInfo.status == 4 || adDownloadInfo.status == 2
                || adDownloadInfo.status == 5 || adDownloadInfo.status == 6;

        if (isWebType(enterType) && !isPaused) {
            adDownloadInfo.status = 1;
        }

        // Statuses 0 and 1 start a download and 10 opens the app. Statuses 2 and 4 send code 3, 7
        // sends code 4, and 6 or 11 resend code 2 only for a recoverable error. Status 5 and all
        // others do nothing.
        switch (adDownloadInfo.status) {
            case 0:
            case 1:
                int netStat = IntentResolver.getNetworkType(context);
                // A network type of -1 ends the click with a toast, before any dialog or command.
                if (netStat == -1) {
                    ToastUtils.showShort(context, context.getString(ResourceIds4.StringIds.ad_download_please_connect_network));
                    return;
                }

                // Without a dialog, complete info is sent at once; otherwise the file length is
                // probed first.
                if (!showDialog) {
                    if (IntentResolver.isInfoComplete(adDownloadInfo)) {
                        startDownloadWithNetStat(context, adDownloadInfo, netStat, enterType);
                    } else {
                        fetchSizeThenDownload(context, adDownloadInfo, netStat, enterType);
                    }
                } else {
                    // Complete info gets AdDownloadDialog with title, size and icon; otherwise
                    // AdDownloadDialogV2 shows only the message. Confirming runs the same path as
                    // the no-dialog branch. The hint is shown for netStat 0, hidden for 1, and
                    // left unchanged for other values.
                    if (IntentResolver.isInfoComplete(adDownloadInfo)) {
                        AdDownloadDialog adDownloadDialog = new AdDownloadDialog(context);
                        adDownloadDialog.setAdTitle(adDownloadInfo.name);
                        adDownloadDialog.setFileSize(adDownloadInfo.totalLength);
                        adDownloadDialog.setIconUrl(adDownloadInfo.icon);
                        adDownloadDialog.setAdMessage(context.getString(ResourceIds4.StringIds.ad_being_download));
                        if (netStat == 0) {
                            adDownloadDialog.setHintVisible(true);
                        } else if (netStat == 1) {
                            adDownloadDialog.setHintVisible(false);
                        }
                        adDownloadDialog.setPositiveButton(context.getString(ResourceIds4.StringIds.ad_sure),
                                () -> {
                                    startDownloadWithNetStat(context, adDownloadInfo, netStat, enterType);
                                    adDownloadDialog.dismiss();
                                });
                        adDownloadDialog.setNegativeButton(context.getString(ResourceIds4.StringIds.ad_cancel), () -> {
                            ADDownloadReporter.reportDialogReject(adDownloadInfo, enterType);
                            adDownloadDialog.dismiss();
                        });
                        adDownloadDialog.show();
                    } else {
                        AdDownloadDialogV2 adDownloadDialogV2 = new AdDownloadDialogV2(context);
                        adDownloadDialogV2.setAdMessage(context.getString(ResourceIds4.StringIds.ad_being_download));
                        if (netStat == 0) {
                            adDownloadDialogV2.setHintVisible(true);
                        } else if (netStat == 1) {
                            adDownloadDialogV2.setHintVisible(false);
                        }
                        adDownloadDialogV2.setPositiveButton(context.getString(ResourceIds4.StringIds.ad_sure),
                                () -> {
                                    fetchSizeThenDownload(context, adDownloadInfo, netStat, enterType);
                                    adDownloadDialogV2.dismiss();
                                });
                        adDownloadDialogV2.setNegativeButton(context.getString(ResourceIds4.StringIds.ad_cancel),
                                () -> {
                                    ADDownloadReporter.reportDialogReject(adDownloadInfo, enterType);
                                    adDownloadDialogV2.dismiss();
                                });
                        try {
                            adDownloadDialogV2.show();
                        } catch (Exception e) {
                        }
                    }
                    // Reported after either dialog, even when showing the V2 dialog threw.
                    ADDownloadReporter.reportShowDialog(adDownloadInfo, enterType);
                }
                break;
            case 10:
                checkInstalledOrOpen(context, adDownloadInfo);
                break;
            case 2:
            case 4:
                sendOrQueue(context, 3, adDownloadInfo, enterType);
                ADDownloadReporter.reportPauseUser(adDownloadInfo);
                break;
            case 7:
                sendOrQueue(context, 4, adDownloadInfo, enterType);
                break;
            case 6:
            case 11:
                // The netStat is refreshed before code 2 is sent again; a non-recoverable error
                // code makes the click do nothing.
                if (ADDownloadErrorHelper.isRecoverableError(adDownloadInfo.errorCode)) {
                    int netType = IntentResolver.getNetworkType(context);
                    if (netType == -1) {
                        ToastUtils.showShort(context, context.getString(ResourceIds4.StringIds.ad_download_please_connect_network));
                        return;
                    }
                    adDownloadInfo.netStat = netType;
                    sendOrQueue(context, 2, adDownloadInfo, enterType);
                    ADDownloadReporter.reportRestart(adDownloadInfo);
                }
                break;
            default:
                break;
        }
    }

    private boolean isDialogEnabled(EnterType enterType) {
        boolean enabled;
        switch (enterType) {
            case AD_WEB:
            case IMAX:
                enabled = false;
                break;
            default:
                enabled = true;
        }
        return enabled;
    }

    /**
     * netStat is written into the info before sendOrQueue, so a queued entry carries it too.
     */
    private void startDownloadWithNetStat(Context context, ADDownloadInfo adDownloadInfo, int netStat, EnterType enterType) {
        adDownloadInfo.netStat = netStat;
        sendOrQueue(context, 2, adDownloadInfo, enterType);
        ToastUtils.show(context, context.getString(ResourceIds4.StringIds.ad_download_start), Toast.LENGTH_SHORT);
    }

    private void fetchSizeThenDownload(Context context, ADDownloadInfo adDownloadInfo, int netStat, EnterType enterType) {
        // A length of 0 or less triggers a probe on an AdThreads worker. onProgress stores the
        // probed length and sends code 2. onFinish sets errorCode 302 and shows the message
        // derived from it, using the application context.
        if (adDownloadInfo.totalLength <= 0) {
            ToastUtils.show(context, context.getString(ResourceIds4.StringIds.ad_downloadstate_preparing), Toast.LENGTH_SHORT);
            AdThreads.post(1, () ->
                    HttpConnectionUtils.probeFileLength(adDownloadInfo.url, new DownloadCallback() {
                        @Override
                        public void onProgress(long totalLength) {
                            adDownloadInfo.totalLength = totalLength;
                            adDownloadInfo.netStat = netStat;
                            sendOrQueue(context, 2, adDownloadInfo, enterType);
                            ToastUtils.show(context, context.getString(ResourceIds4.StringIds.ad_download_start), Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onFinish() {
                            adDownloadInfo.errorCode = 302;
                            String errorMsg = ADDownloadErrorHelper.getErrorMessage(BiliContext.getApplication(), adDownloadInfo, true);
                            ToastUtils.showShort(BiliContext.getApplication(), errorMsg);
                        }
                    }));
        } else {
            adDownloadInfo.netStat = netStat;
            sendOrQueue(context, 2, adDownloadInfo, enterType);
            ToastUtils.show(context, context.getString(ResourceIds4.StringIds.ad_download_start), Toast.LENGTH_SHORT);
        }
    }

    /**
     * The last step for every info command; a null context, info or URL drops it. Queued pairs
     * hold the info object itself, so changes made to it before the connection completes are what
     * gets sent.
     */
    private void sendOrQueue(Context context, int request, ADDownloadInfo adDownloadInfo, EnterType enterType) {
        if (context == null || adDownloadInfo == null || adDownloadInfo.url == null) {
            return;
        }

        setDownloadFrom(enterType, adDownloadInfo);
        ensureServiceRunning(context);
        if (!connected) {
            pendingInfoRequests.add(new Pair<>(request, adDownloadInfo));
            bindDownloadService(context, this);
        } else {
            sendInfoRequest(request, adDownloadInfo);
        }
    }

    /**
     * Whitelisted infos try the download-success callup URL first; the app is launched by package
     * only if that URL did not open. Only the action that succeeded is reported, and nothing is
     * reported if neither did.
     */
    private void checkInstalledOrOpen (Context context, ADDownloadInfo adDownloadInfo) {
        boolean openAppUrl = false;
        if (adDownloadInfo.isWhiteList) {
            openAppUrl = IntentResolver.openUrl(context, adDownloadInfo.dlsucCallupUrl);
        }
        boolean openApp = false;
        if (!openAppUrl) {
            openApp = IntentResolver.launchApp(context, adDownloadInfo.pkgName, adDownloadInfo.name);
        }
        if (openAppUrl) {
            ADDownloadReporter.reportOpenAppUrl(adDownloadInfo);
        } else if (openApp){
            ADDownloadReporter.reportOpenApp(adDownloadInfo);
        }
    }

    public void stopDownload(Context context, ADDownloadInfo adDownloadInfo, EnterType enterType) {
        if (adDownloadInfo == null) {
            return;
        }

        // Statuses 1 to 4, 6, 7 and 11 all send cancel code 5 and report a cancel; any other
        // status is ignored.
        switch (adDownloadInfo.status) {
            case 1:
            case 2:
            case 3:
            case 4:
                sendOrQueue(context, 5, adDownloadInfo, enterType);
                ADDownloadReporter.reportDownloadCancel(adDownloadInfo);
                break;
            case 6:
            case 7:
            case 11:
                sendOrQueue(context, 5, adDownloadInfo, enterType);
                ADDownloadReporter.reportDownloadCancel(adDownloadInfo);
                break;
            default:
                break;
        }
    }

    /**
     * A failed start is swallowed in startServiceSafe, so the caller still goes on to bind or
     * send.
     */
    private void ensureServiceRunning(Context context) {
        if (!IntentResolver.isServiceRunning(context, ADDownloadService.class.getName())) {
            startServiceSafe(context);
        }
    }

    private void startServiceSafe(Context context) {
        Intent intent = new Intent(context, ADDownloadService.class);
        try {
            context.startService(intent);
        } catch (Exception e) {
            // A failed start is ignored here.
        }
    }

    private void stopDownloadService(Context context) {
        Intent stopIntent = new Intent(context, ADDownloadService.class);
        context.stopService(stopIntent);
    }

    private void bindDownloadService(Context context, ServiceConnection serviceConnection) {
        Intent bindIntent = new Intent(context, ADDownloadService.class);
        // BIND_AUTO_CREATE creates the service if needed. The return value is ignored; connected
        // turns true only through onServiceConnected.
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindDownloadService(Context context, ServiceConnection serviceConnection) {
        try {
            // Unbinding a connection that is not registered throws IllegalArgumentException, which
            // is ignored here.
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Snapshot of a URL or cache request for replay; showDialog is null for cache requests, so
     * their message omits the flag.
     */
    private static class PendingRequest {
        private String pkgName;
        private String url;
        private int netStat;
        private Boolean showDialog;

        public PendingRequest(String pkgName, String url, int netStat, Boolean showDialog) {
            this.pkgName = pkgName;
            this.url = url;
            this.netStat = netStat;
            this.showDialog = showDialog;
        }
    }
}
