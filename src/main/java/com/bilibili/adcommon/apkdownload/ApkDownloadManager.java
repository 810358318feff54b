/*
 * Keeps a process-wide cache of download info keyed by URL and fans out download-service callbacks
 * to listeners registered per URL. Commands such as download, cache, stop and click are passed
 * unchanged to a single DownloadServiceClient. The constructor registers this manager as that
 * client's listener, so the client's replies come back through the callback methods here. Each
 * callback with a non-null info stores it by URL, then calls onInfoLoaded on every listener
 * registered for that URL at any scope depth. onSessionStart raises the scope depth and
 * onSessionEnd lowers it; when the depth reaches zero or below, the client is released.
 */
package com.bilibili.adcommon.apkdownload;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.SparseArray;

import app.player.AdViewItem;
import app.player.ExtendedDownloadListener;
import app.player.InfoListener;
import app.player.LocalApkListener;

import com.bilibili.adcommon.apkdownload.bean.ADDownloadInfo;
import com.bilibili.adcommon.basic.EnterType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * download manager, for client operator
 */
public class ApkDownloadManager implements LocalApkListener, ExtendedDownloadListener, AdViewItem.AdViewItemListener {
    private HashMap<String, ADDownloadInfo> infoByUrl = new HashMap<>();
    /**
     * Key is the scope depth current when a listener was added; value maps URL to its listeners in
     * insertion order. SparseArray iterates keys in ascending order, so notifications reach
     * shallower depths first.
     */
    private SparseArray<HashMap<String, ArrayList<InfoListener>>> listenersByScope = new SparseArray<>();
    private List<AdViewItem> stateListeners = new ArrayList<>();
    /**
     * Starts at 0, so listeners added before any onSessionStart land in bucket 0.
     */
    private int scopeDepth = 0;
    private DownloadServiceClient client = new DownloadServiceClient();

    private ApkDownloadManager() {
        // The client's handler holds this listener only through a weak reference; the static
        // holder keeps the singleton reachable.
        client.setListener(this);
    }

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that creation thread-safe.
     */
    private static class InstanceHolder {
        private static ApkDownloadManager instance = new ApkDownloadManager();
    }

    public static ApkDownloadManager getInstance() {
        return InstanceHolder.instance;
    }

    public void startCache(Context context, int netStat) {
        client.startCache(context, netStat);
    }

    public void download(Context context, ADDownloadInfo adDownloadInfo, EnterType enterType) {
        client.download(context, adDownloadInfo, enterType);
    }

    public void startDownloadByUrl(Context context, String pkgName, String url, int netStat, boolean showDialog) {
        client.startDownloadByUrl(context, pkgName, url, netStat, showDialog);
    }

    /**
     * An entry with status 7 and a non-empty finalFilePath is evicted and reported as null when
     * that file no longer exists. Entries with any other status or an empty path are returned as
     * cached.
     */
    public ADDownloadInfo getDownloadInfo(String url) {
        ADDownloadInfo adDownloadInfo = infoByUrl.get(url);
        if (adDownloadInfo != null && adDownloadInfo.status == 7 && !TextUtils.isEmpty(adDownloadInfo.finalFilePath)) {
            File file = new File(adDownloadInfo.finalFilePath);
            if (!file.exists()) {
                infoByUrl.remove(url);
                adDownloadInfo = null;
            }
        }
        return adDownloadInfo;
    }

    /**
     * Null or empty URLs are ignored. A listener already in the list for this URL at this depth
     * (by equals) is not added again. Example: at depth 2, addListener("u", L) creates bucket 2
     * holding {"u": [L]}.
     */
    public void addListener(String url, InfoListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HashMap<String, ArrayList<InfoListener>> listeners = listenersByScope.get(scopeDepth);
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        ArrayList<InfoListener> infoListeners = listeners.get(url);
        if (infoListeners != null) {
            if (!infoListeners.contains(listener)) {
                infoListeners.add(listener);
            }
        } else {
            infoListeners = new ArrayList<>();
            infoListeners.add(listener);
            listeners.put(url, infoListeners);
            // The bucket is stored only on this branch, which is the only place a new bucket can
            // come from. An existing bucket is already in the array.
            listenersByScope.put(scopeDepth, listeners);
        }
    }

    /**
     * Looks only in the bucket for the current depth, so a listener added at a different depth is
     * not removed.
     */
    public void removeListener(String url, InfoListener listener) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        HashMap<String, ArrayList<InfoListener>> listeners = listenersByScope.get(scopeDepth);
        if (listeners == null) {
            listeners = new HashMap<>();
        }
        ArrayList<InfoListener> infoListeners = listeners.get(url);
        if (infoListeners != null) {
            infoListeners.remove(listener);
            // An emptied URL list is dropped, and then an emptied bucket, so notifyListeners has
            // less to walk.
            if (infoListeners.size() == 0) {
                listeners.remove(url);
                if (listeners.isEmpty()) {
                    listenersByScope.remove(scopeDepth);
                }
            }
        }
    }

    @Override
    public void onDownloadUpdate(final ADDownloadInfo info) {
        if (info != null) {
            notifyListeners(info);
        }
    }

    @Override
    public void onInstalled(ADDownloadInfo info) {
        if (info != null) {
            notifyListeners(info);
        }
    }

    @Override
    public void onUpdated(ADDownloadInfo info) {
        if (info != null) {
            notifyListeners(info);
        }
    }

    @Override
    public void onRemoved(ADDownloadInfo info) {
        if (info != null) {
            notifyListeners(info);
        }
    }

    @Override
    public void onLocalApksLoaded(ArrayList<ADDownloadInfo> adDownloadInfoList) {
        if (adDownloadInfoList == null || adDownloadInfoList.size() == 0) {
            return;
        }
        for (ADDownloadInfo info : adDownloadInfoList) {
            if (info != null && !TextUtils.isEmpty(info.url)) {
                infoByUrl.put(info.url, info);
            }
        }
    }

    private void notifyListeners(ADDownloadInfo info) {
        if (TextUtils.isEmpty(info.url)) {
            return;
        }
        // The cache is updated before listeners run, so a listener calling getDownloadInfo sees
        // this info. A listener registered for the same URL at two depths is called once per
        // depth.
        infoByUrl.put(info.url, info);
        for (int index = 0; index < listenersByScope.size(); index++) {
            HashMap<String, ArrayList<InfoListener>> listenerHashMap = listenersByScope.valueAt(index);
            if (listenerHashMap == null || listenerHashMap.isEmpty()) continue;
            ArrayList<InfoListener> infoListeners = listenerHashMap.get(info.url);
            if (infoListeners != null) {
                for (InfoListener listener : infoListeners) {
                    listener.onInfoLoaded(info);
                }
            }
        }
    }

    public void stopDownload(Context context, ADDownloadInfo adDownloadInfo, EnterType enterType) {
        client.stopDownload(context, adDownloadInfo, enterType);
    }

    public void handleDownloadClick(Context context, ADDownloadInfo param, EnterType enterType) {
        client.handleDownloadClick(context, param, enterType);
    }

    public void onSessionStart(@Nullable Context context) {
        scopeDepth++;
    }

    /**
     * Clears the current bucket's map but leaves the empty map in the array, where notifyListeners
     * skips it. Example: start, start, end, end moves the depth 1, 2, 1, 0, so the client is
     * released on the second end. release returns at once when context is null.
     */
    public void onSessionEnd(@Nullable Context context) {
        HashMap<String, ArrayList<InfoListener>> listeners = listenersByScope.get(scopeDepth);
        if (listeners != null && !listeners.isEmpty()) {
            listeners.clear();
        }
        scopeDepth--;
        if (scopeDepth <= 0) {
            releaseClient(context);
        }
    }

    private void releaseClient(@Nullable Context context) {
        client.release(context);
    }

    @Override
    public void onItemAttached(@NonNull AdViewItem adViewItem) {
        // Each item is kept once; getStateListeners returns this same list, so callers see its
        // live contents.
        if (!stateListeners.contains(adViewItem)) {
            stateListeners.add(adViewItem);
        }
    }

    @Override
    public void onItemDetached(@NonNull AdViewItem adViewItem) {
        stateListeners.remove(adViewItem);
    }

    @NonNull
    public List<AdViewItem> getStateListeners() {
        return stateListeners;
    }
}
