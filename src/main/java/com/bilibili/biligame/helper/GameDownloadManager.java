/*
 * Connects a DownloadClient to the UI and keeps per-package download state. The client reports
 * download events back into this object, which set itself as the client's observer. Those events
 * update a map of DownloadInfo keyed by package name and are passed on to listener lists, each
 * guarded by its own lock. A click builds a DownloadInfo from a game record, using either the gray
 * or the normal package fields and links, hands it to the client and sends report and follow
 * requests. Links for purchased games are fetched and cached per game id with request times, and
 * the user's played-game list is paged in to keep a list of packages whose server version is newer
 * than the one downloaded or installed.
 */
package com.bilibili.biligame.helper;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import app.player.AppResources6;
import app.player.ApiServiceFactory;
import app.player.CacheInfoObserver;
import app.player.DownloadStatusListener;
import app.player.ErrorReporter2;
import app.player.ExceptionLogger;
import app.player.GameStatusUtils;
import app.player.GlobalEventBus;
import app.player.InfoListObserver;
import app.player.ListUtils;
import tv.danmaku.android.util.StringParseUtils;
import app.player.PkgListObserver;
import app.player.ToastHelper;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.biligame.api.BiligameApiResponse;
import com.bilibili.biligame.api.BiligameApiService;
import com.bilibili.biligame.api.BiligameHotGame;
import com.bilibili.biligame.api.BiligamePkgList;
import com.bilibili.biligame.api.BiligameSimpleGame;
import com.bilibili.biligame.api.call.ResultCallback;
import com.bilibili.biligame.report.ReportHelper;
import com.bilibili.biligame.ui.attention.IndexHolder;
import com.bilibili.biligame.web.JavaScriptParams;
import com.bilibili.game.GameResourceIds;
import com.bilibili.game.service.DownloadClient;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.OkRetroGeneralCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.android.log.BLog;

/**
 * Implements the client's observer interfaces so download events arrive here, and
 * StringListCallback so updateNeedUpdateState can push the update list out through onItemsLoaded.
 */
public class GameDownloadManager
        implements CacheInfoObserver, PkgListObserver, InfoListObserver, StringListCallback {
    /**
     * Tag passed to ExceptionLogger and BLog by every catch block in this class; the anonymous
     * callbacks read it through getTag.
     */
    private static String TAG = "GameDownloadManager";

    /**
     * Created by the first getInstance call and set back to null by unbind, so the next
     * getInstance after an unbind builds a fresh manager with a new client.
     */
    private static GameDownloadManager instance;
    /**
     * Used for most client calls and for the login check in collectDownloadLinks; unbind sets it
     * to null, after which the methods that pass this.context hand null to the client.
     */
    private Context context;
    private DownloadClient downloadService;
    /**
     * Keyed by package name. Only onDownloadRemoved inserts or replaces entries; the paused,
     * stopped and failed callbacks only copy fields onto an entry that already exists, and
     * handleClickDownload gives up when a package has no entry.
     */
    private HashMap<String, DownloadInfo> downloadInfos = new HashMap<>();
    /**
     * Each of the four listener lists is locked on itself both when it is changed and while
     * callbacks are delivered, so registering during a delivery waits for that delivery to finish.
     */
    private ArrayList<DownloadStatusListener> listeners = new ArrayList<>();
    private ArrayList<CacheInfoObserver> cacheCallbacks = new ArrayList<>();
    private ArrayList<InfoListObserver> pauseCallbacks = new ArrayList<>();
    private ArrayList<PkgListObserver> cacheRemoveCallbacks = new ArrayList<>();
    /**
     * Keyed by game base id; each value holds two links, and either one may be empty. An id that
     * has a request time here but no links means a fetch is still running, failed, or returned no
     * link.
     */
    private SparseArray<String[]> downloadLinks = new SparseArray<>();
    /**
     * Request or fetch time in elapsedRealtime milliseconds, keyed like downloadLinks; a missing
     * entry reads as 0, which collectDownloadLinks treats as never requested.
     */
    private SparseArray<Long> downloadLinkTimes = new SparseArray<>();
    private BiligameApiService apiService;
    private int pageIndex = 1;
    /**
     * Played games from the last paged load that ran to the end; while it is empty,
     * updateNeedUpdateState finds no match and flags no package.
     */
    private ArrayList<BiligameSimpleGame> minePlayGames = new ArrayList<>();
    /**
     * Holds each package name at most once; every add or remove is followed by a push of this same
     * list object to listeners that implement StringListCallback.
     */
    private ArrayList<String> needUpdatePkgNames = new ArrayList<>();

    static String getTag() {
        return TAG;
    }

    /**
     * Builds its own DownloadClient and registers this object as its observer, so every client
     * event passes through the overridden callbacks below.
     */
    public GameDownloadManager(Context context) {
        this.context = context;
        downloadService = new DownloadClient();
        downloadService.setObserver(this);
    }

    /**
     * Not synchronized. Once an instance exists, the context argument is ignored until unbind
     * clears the field.
     */
    public static GameDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new GameDownloadManager(context);
        }
        return instance;
    }

    /**
     * Copies the reported progress, version, block and sign fields onto the cached entry, so
     * callers of getDownloadInfo keep seeing the same object. It then notifies listeners with the
     * incoming object and re-checks whether an update is needed. An exception from any listener is
     * caught once for the whole method, so it also skips the remaining listeners and the update
     * check.
     */
    @Override
    public void onDownloadPaused(DownloadInfo info) {
        try {
            DownloadInfo cachedInfo = downloadInfos.get(info.pkgName);
            if (cachedInfo != null) {
                cachedInfo.status = info.status;
                cachedInfo.fileVersion = info.fileVersion;
                cachedInfo.averageBlockLength = info.averageBlockLength;
                cachedInfo.downloaderVersion = info.downloaderVersion;
                cachedInfo.currentLength = info.currentLength;
                cachedInfo.blockInfos = info.blockInfos;
                cachedInfo.sign = info.sign;
                // Status 1 drops the cached entry and re-registers the package by name. onDownloadRemoved is
                // the only place entries are added, so the package has no entry until the service
                // reports it again.
                if (cachedInfo.status == 1) {
                    downloadInfos.remove(cachedInfo.pkgName);
                    registerDownloadStatus(cachedInfo.pkgName);
                }
            }
            synchronized (listeners) {
                for (DownloadStatusListener onDownloadStatusListener : listeners) {
                    onDownloadStatusListener.onDownloadPaused(info);
                }
            }
            updateNeedUpdateState(info);
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "onDownloadPaused", throwable);
        }
    }

    /**
     * Copies only status, percent and current length; version and block data stay as they were,
     * and the update check is not run.
     */
    @Override
    public void onDownloadStopped(DownloadInfo info) {
        try {
            DownloadInfo cachedInfo = downloadInfos.get(info.pkgName);
            if (cachedInfo != null) {
                cachedInfo.status = info.status;
                cachedInfo.percent = info.percent;
                cachedInfo.currentLength = info.currentLength;
            }
            synchronized (listeners) {
                for (DownloadStatusListener onDownloadStatusListener : listeners) {
                    onDownloadStatusListener.onDownloadStopped(info);
                }
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "onDownloadStopped", throwable);
        }
    }

    /**
     * Copies the same fields as the paused callback except percent; it neither drops an entry for
     * status 1 nor re-checks whether an update is needed.
     */
    @Override
    public void onDownloadFailed(DownloadInfo info) {
        try {
            DownloadInfo cachedInfo = downloadInfos.get(info.pkgName);
            if (cachedInfo != null) {
                cachedInfo.status = info.status;
                cachedInfo.fileVersion = info.fileVersion;
                cachedInfo.averageBlockLength = info.averageBlockLength;
                cachedInfo.downloaderVersion = info.downloaderVersion;
                cachedInfo.blockInfos = info.blockInfos;
                cachedInfo.sign = info.sign;
                cachedInfo.currentLength = info.currentLength;
            }
            synchronized (listeners) {
                for (DownloadStatusListener onDownloadStatusListener : listeners) {
                    onDownloadStatusListener.onDownloadFailed(info);
                }
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "onDownloadFailed", throwable);
        }
    }

    /**
     * The map is updated before listeners run, so a listener calling getDownloadInfo already sees
     * the new entry; the update check runs last.
     */
    @Override
    public void onDownloadRemoved(DownloadInfo info) {
        try {
            // onDownloadRemoved replaces any earlier entry for the package with the service's object.
            downloadInfos.put(info.pkgName, info);
            synchronized (listeners) {
                for (DownloadStatusListener onDownloadStatusListener : listeners) {
                    onDownloadStatusListener.onDownloadRemoved(info);
                }
            }
            updateNeedUpdateState(info);
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "onDownloadRemoved", throwable);
        }
    }

    /**
     * Cache observers get the list first, then each entry is checked against the played-game list;
     * the entries are not added to downloadInfos.
     */
    @Override
    public void onCacheInit(ArrayList<DownloadInfo> arrayList) {
        try {
            synchronized (cacheCallbacks) {
                for (CacheInfoObserver onCacheInfoObserver : cacheCallbacks) {
                    onCacheInfoObserver.onCacheInit(arrayList);
                }
            }
            for (DownloadInfo info : arrayList) {
                updateNeedUpdateState(info);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "onCacheInit", throwable);
        }
    }

    /**
     * Only forwards the removed package names; downloadInfos and needUpdatePkgNames are left
     * unchanged here.
     */
    @Override
    public void onCacheRemove(ArrayList<String> arrayList) {
        try {
            synchronized (cacheRemoveCallbacks) {
                for (PkgListObserver onPkgListObserver : cacheRemoveCallbacks) {
                    onPkgListObserver.onCacheRemove(arrayList);
                }
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "onCacheRemove", throwable);
        }
    }

    /**
     * Ignores its argument and hands every matching listener the shared needUpdatePkgNames list
     * itself, so listeners see later changes to that list.
     */
    @Override
    public void onItemsLoaded(List<String> list) {
        try {
            synchronized (listeners) {
                for (DownloadStatusListener onDownloadStatusListener : listeners) {
                    // Listeners that do not also implement StringListCallback are skipped for this
                    // event.
                    if (onDownloadStatusListener instanceof StringListCallback) {
                        (( StringListCallback ) onDownloadStatusListener).onItemsLoaded(needUpdatePkgNames);
                    }
                }
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "onNeedUpdateGamesChanged", throwable);
        }
    }

    @Override
    public void onPauseAll(ArrayList<DownloadInfo> arrayList) {
        try {
            synchronized (pauseCallbacks) {
                for (InfoListObserver onInfoListObserver : pauseCallbacks) {
                    onInfoListObserver.onPauseAll(arrayList);
                }
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "onPauseAll", throwable);
        }
    }

    /**
     * Asks the client about one package by name; onDownloadPaused uses this to query a package
     * again after dropping its entry for status 1.
     */
    public void registerDownloadStatus(String pkgName) {
        try {
            downloadService.startDownloadByName(context, pkgName, 2);
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "registerDownloadStatus", throwable);
        }
    }

    /**
     * Returns before any logging or client call on a null or empty list, which both batch callers
     * can produce when every package is filtered out or already cached.
     */
    public void registerDownloadStatusBatch(List<String> pkgNames) {
        if (ListUtils.isListEmpty(pkgNames)) {
            return;
        }
        try {
            BLog.e("DownloadService", "batchActionInit start");
            downloadService.startBatchDownload(context, pkgNames, 2);
            BLog.e("DownloadService", "batchActionInit end");
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "registerDownloadStatusBatch", throwable);
        }
    }

    /**
     * Queries the client again for each cached package whose status is 7, 8, 9 or 11; packages in
     * other statuses, and null entries, are skipped.
     */
    public void checkDownloadedGameStatus() {
        try {
            if (downloadInfos == null || downloadInfos.isEmpty()) {
                return;
            }
            for (DownloadInfo info : downloadInfos.values()) {
                if (info != null && (
                        info.status == 7
                                || info.status == 9
                                || info.status == 8
                                || info.status == 11)) {
                    downloadService.startDownloadByName(context, info.pkgName, 2);
                }
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "checkDownloadedGameStatus", throwable);
        }
    }

    /**
     * Returns the cached object itself, so changes a caller makes to it also change the manager's
     * state; returns null for a package that was never reported.
     */
    public DownloadInfo getDownloadInfo(String str) {
        if (downloadInfos != null) {
            return downloadInfos.get(str);
        }
        return null;
    }

    /**
     * Only the context the manager holds can tear it down; any other context does nothing.
     * Listener lists and downloadInfos stay on the old object, which callers still holding it can
     * keep using with a null context.
     */
    public void unbind(Context context) {
        try {
            if (this.context == context) {
                downloadService.release(context);
                this.context = null;
                downloadLinkTimes.clear();
                downloadLinks.clear();
                needUpdatePkgNames.clear();
                minePlayGames.clear();
                instance = null;
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "unbind ", throwable);
        }
    }

    /**
     * Duplicates are allowed: a listener added twice gets every event twice, and one unregister
     * call removes only its first occurrence.
     */
    public void registerListener(DownloadStatusListener listener) {
        try {
            synchronized (listeners) {
                listeners.add(listener);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "register ", throwable);
        }
    }

    public void unregisterListener(DownloadStatusListener listener) {
        try {
            synchronized (listeners) {
                listeners.remove(listener);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "unregister ", throwable);
        }
    }

    /**
     * Same add-under-lock pattern as registerListener, for receivers of the cache-init list.
     */
    public void registerCacheCallback(CacheInfoObserver callback) {
        try {
            synchronized (cacheCallbacks) {
                cacheCallbacks.add(callback);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "registerCacheCallback ", throwable);
        }
    }

    public void unregisterCacheCallback(CacheInfoObserver callback) {
        try {
            synchronized (cacheCallbacks) {
                cacheCallbacks.remove(callback);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "unregisterCacheCallback ", throwable);
        }
    }

    /**
     * Receivers of onCacheRemove; duplicates are kept as with the other lists.
     */
    public void registerCacheRemoveCallback(PkgListObserver callback) {
        try {
            synchronized (cacheRemoveCallbacks) {
                cacheRemoveCallbacks.add(callback);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "registerCacheRemoveCallback ", throwable);
        }
    }

    public void unregisterCacheRemoveCallback(PkgListObserver callback) {
        try {
            synchronized (cacheRemoveCallbacks) {
                cacheRemoveCallbacks.remove(callback);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "unregisterCacheRemoveCallback ", throwable);
        }
    }

    /**
     * Passes an existing DownloadInfo straight to the client with the caller's context and no
     * status callback; it sets no link, version or report fields.
     */
    public void handleDownload(Context context, DownloadInfo info) {
        if (context == null) {
            return;
        }
        try {
            downloadService.onDownloadClick(context, info, 5,
                    null);
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "handleDownload ", throwable);
        }
    }

    /**
     * Both cache calls use the manager's own context rather than one from the caller.
     */
    public void handleCache() {
        try {
            downloadService.startCacheAll(context, 2);
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "handleCache ", throwable);
        }
    }

    public void handleCacheBatch(List<String> pkgNames) {
        try {
            downloadService.addBatchAction(context, pkgNames, 2);
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "handleCache ", throwable);
        }
    }

    public void handlePauseAll() {
        try {
            downloadService.pauseAll(context, 2);
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "handlePauseAll ", throwable);
        }
    }

    /**
     * Deletes using the info object it is given, without checking its status or looking up the
     * cached entry.
     */
    public void handleCancel(DownloadInfo info) {
        try {
            downloadService.deleteGame(context, null, info, 2);
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "handleCancelAction ", throwable);
        }
    }

    /**
     * Returns without doing anything when the context or info is null.
     */
    public void handleCancelDownloading(Context context, DownloadInfo info) {
        try {
            if (context == null || info == null) {
                return;
            }
            // The cached entry is used when present because its status reflects the latest client
            // callback, while the caller's copy may be stale.
            DownloadInfo cachedInfo = getDownloadInfo(info.pkgName);
            if (cachedInfo != null) {
                info = cachedInfo;
            }
            // Deletion happens only for statuses 6, 1, 7, 9 and 10; any other status shows a toast
            // with the caller's context, and the delete itself uses the manager's context.
            if (info.status == 6
                    || info.status == 1
                    || info.status == 7
                    || info.status == 9
                    || info.status == 10) {
                downloadService.deleteGame(this.context, null, info, 2);
            } else {
                ToastHelper.showShort(context, GameResourceIds.GameStringIds.game_install_delete_downloading);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "handleCancelAction ", throwable);
        }
    }

    /**
     * Returns without doing anything when the context or info is null.
     */
    public void handlePause(Context context, DownloadInfo info) {
        if (context == null || info == null) {
            return;
        }
        try {
            DownloadInfo cachedInfo = getDownloadInfo(info.pkgName);
            if (cachedInfo != null) {
                info = cachedInfo;
            }
            // The pause action is sent only for statuses 1 to 4; any other status ends silently,
            // and the status is read from the cached entry when one exists.
            if (info.status == 1
                    || info.status == 4
                    || info.status == 2
                    || info.status == 3) {
                downloadService.performAction(this.context, 3, info,
                        2);
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "handleCancelAction ", throwable);
        }
    }

    /**
     * Each guard below returns silently. The method is run again by loadGameDownloadLinks after
     * links arrive, so every guard is checked again on that second pass.
     */
    public void handleClickDownload(Context context, final BiligameHotGame game) {
        try {
            if (game == null || context == null ) {
                return;
            }

            // The optional test dialog needs a live Activity, so plain contexts and finishing
            // activities are rejected before any state is changed.
            if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                return;
            }

            long pkgSize;
            String pkgVer;
            String sign;
            // One gray flag selects the size, version and sign here and also the link set in
            // collectDownloadLinks, so all of them come from the same build.
            boolean isGray = game.isGray();

            if (isGray) {
                pkgSize = game.androidPkgSizeGray;
                pkgVer = game.androidPkgVerGray;
                sign = game.androidSignGray;
            } else {
                pkgSize = game.androidPkgSize;
                pkgVer = game.androidPkgVer;
                sign = game.androidSign;
            }

            // A missing package name or title, a zero package size, or the ban switch stops the
            // download.
            if (TextUtils.isEmpty(game.androidPkgName) || pkgSize == 0
                    || TextUtils.isEmpty(game.title)
                    || GameSwitchManager.isDownBanEnabled()) {
                return;
            }

            // The entry must already have been reported by the client through onDownloadRemoved;
            // this method never creates one.
            final DownloadInfo info = downloadInfos.get(game.androidPkgName);
            if (info == null) {
                return;
            }

            // An empty list may mean a link fetch was just started for a purchased game; its
            // success handler calls this method again.
            ArrayList<String> urls = collectDownloadLinks(context, game, isGray);
            if (urls.isEmpty()) {
                return;
            }

            info.pkgName = game.androidPkgName;
            info.name = game.title;
            info.expandedName = game.expandedName;
            // Example: pkgVer "120" against fileVersion 110 sets both forceDownload and isUpdate.
            // With fileVersion 0 (nothing downloaded yet), forceDownload is true but isUpdate
            // stays false.
            int nowVersion = StringParseUtils.parseInt(pkgVer);
            if (nowVersion > info.fileVersion) {
                info.forceDownload = true;
            } else {
                info.forceDownload = false;
            }

            // Requiring fileVersion above 0 keeps a first download from being treated as an
            // update.
            if (info.fileVersion > 0 && nowVersion > info.fileVersion) {
                info.isUpdate = true;
            } else {
                info.isUpdate = false;
            }
            info.urls = urls;
            info.totalLength = pkgSize;
            // fileVersion is overwritten only after both comparisons, since they need the old
            // value.
            info.fileVersion = nowVersion;
            info.sign = sign;
            info.setRpGameId(game.gameBaseId);
            info.setPageId(ReportHelper.getInstance(context).getPageCode());

            // The module is read and then reset to empty, so the next click does not report the
            // same button id unless it is set again.
            String module = ReportHelper.getInstance(context).getModule();
            info.setBtnId(module);
            ReportHelper.getInstance(context).setModule("");

            info.setSourceFrom(ReportHelper.getInstance(context).getGameType());
            info.setCurrentHost("app.biligame.com(native)");

            // The confirmation dialog appears only for a first download (status 1, not an update)
            // of a game marked isShowTest whose game status passes isSourceThreeOrFour. Confirm
            // reports a click and starts the download; cancel only reports a click.
            if (game.isShowTest
                    && GameStatusUtils.isSourceThreeOrFour(game.androidGameStatus)
                    && 1 == info.status && !info.isUpdate) {
                GameDialogHelper.showTwoButtonDialog((Activity) context, TextUtils.isEmpty(
                        game.testHintContent) ? context.getString(
                        AppResources6.StringIds.biligame_dialog_content_download)
                        : game.testHintContent,
                        context.getString(AppResources6.StringIds.biligame_dialog_left_download),
                        context.getString(AppResources6.StringIds.biligame_common_cancel),
                        view -> {
                            ReportHelper.getInstance(context).setGaData("1101701")
                                    .setModule("track-dl")
                                    .setValue(String.valueOf(game.gameBaseId)).reportClick();
                            startDownload(context, game, info, isGray);
                        }, view -> {
                            ReportHelper.getInstance(context).setGaData("1101702")
                                    .setModule("track-dl")
                                    .setValue(String.valueOf(game.gameBaseId)).reportClick();
                        });
                return;
            }

            startDownload(context, game, info, isGray);
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "handleClickDownload ", throwable);
        }
    }

    /**
     * Sends the click to the client, then sends report and follow requests based on the state from
     * before the click.
     */
    private void startDownload(Context context, final BiligameHotGame game, DownloadInfo info,
            boolean isGray) {
        // Status and forceDownload are copied before onDownloadClick, so the branches below and
        // the callback use the values from before the click even if the shared object changes
        // meanwhile.
        final int cachedStatus = info.status;
        final boolean forceDownload = info.forceDownload;
        info.setBGameFrom(ReportHelper.getInstance(context).buildExtraJson());

        downloadService.onDownloadClick(context, info, 5,
                new DownloadClient.StatusCallback() {
                    @Override
                    public void onStatusChanged(int status) {
                        try {
                            // Gray info is reported only when the callback gives status 2 for a
                            // forced gray download; any exception from the report call is
                            // discarded.
                            if (isGray && status == 2
                                    && forceDownload) {
                                getApiService().reportGrayInfo(game.gameBaseId, game.grayId).enqueue();
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                });

        // Reports and the follow update use info.gameId, while the follow request and its notice
        // use game.gameBaseId.
        boolean updateFollowStatus = false;
        // A first download always reports the hot game. When logged in, it also reports the played
        // game and marks the game as followed; an update from status 9 while logged in only marks
        // it as followed.
        if (1 == cachedStatus && !info.isUpdate) {
            getApiService().reportHotGame(info.gameId).enqueue();
            if (BiliAccount.getInstance(context).isLoggedIn()) {
                updateFollowStatus = true;
                getApiService().reportPlayedGame(info.gameId)
                        .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                            @Override
                            public void onSuccess(
                                    BiligameApiResponse<JSONObject> response) {
                                if (response.isSuccess()) {
                                    // The index event is posted only when the played-game report
                                    // succeeds; failures are ignored.
                                    GlobalEventBus.getInstance().post(new IndexHolder(info.gameId));
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                            }
                        });
            }
        } else if (info.isUpdate && cachedStatus == 9
                && BiliAccount.getInstance(context).isLoggedIn()) {
            updateFollowStatus = true;
        }

        // Example: an update started from status 9 by a logged-in user skips the hot and played
        // reports and sends only this follow request.
        if (updateFollowStatus) {
            getApiService().modifyFollowGameStatus(game.gameBaseId, 1)
                    .enqueue(new ResultCallback<BiligameApiResponse<JSONObject>>() {
                        @Override
                        public void onSuccess(
                                BiligameApiResponse<JSONObject> response) {
                            // On success, a one-item NotifyInfo list with state 1 for this game id
                            // is posted on the event bus; a failed response posts nothing.
                            if (response.isSuccess()) {
                                List<JavaScriptParams.NotifyInfo> notifyInfoList = new ArrayList<>();
                                JavaScriptParams.NotifyInfo notifyInfo = new JavaScriptParams.NotifyInfo(
                                        8, true,
                                        String.valueOf(game.gameBaseId));
                                notifyInfo.state = 1;
                                notifyInfoList.add(notifyInfo);
                                GlobalEventBus.getInstance().post(notifyInfoList);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // ignore
                        }
                    });
        }
    }

    /**
     * Registers every qualifying package with the client in one batch. For a logged-in user it
     * also fetches links for all purchased paid games in one request, so later clicks can use
     * cached links.
     */
    public void prefetchMultiGameLinks(List< ? extends BiligameHotGame> games) {
        try {
            if (ListUtils.isListEmpty(games)) {
                return;
            }

            boolean isLogined = BiliAccount.getInstance(context).isLoggedIn();
            List<String> pkgNames = new ArrayList<>();
            List<Integer> purchasedGameIds = null;
            for (BiligameHotGame game : games) {
                // Skips null games, games with source 2 or download status 0, games already
                // active, and games without a package name.
                if (game != null
                        && game.source != 2
                        && game.downloadStatus != 0
                        && !GameStatusUtils.isActiveStatus(game)
                        && !TextUtils.isEmpty(game.androidPkgName)) {
                    pkgNames.add(game.androidPkgName);
                    if (isLogined && game.purchaseType == 1
                            && game.purchased) {
                        if (purchasedGameIds == null) {
                            purchasedGameIds = new ArrayList<>();
                        }
                        // Ids are joined with commas for the single request; for example, ids 12
                        // and 34 become "12,34".
                        purchasedGameIds.add(game.gameBaseId);
                    }
                }
            }

            registerDownloadStatusBatch(pkgNames);

            if (!ListUtils.isListEmpty(purchasedGameIds)) {
                getApiService().getMultiGameDownloadLinks(TextUtils.join(",", purchasedGameIds))
                        .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<List<Map<String, String>>>>() {
                            @Override
                            public void onSuccess(
                                    BiligameApiResponse<List<Map<String, String>>> response) {
                                try {
                                    if (response.isSuccess() && response.data != null
                                            && !response.data.isEmpty()) {
                                        for (Map<String, String> item : response.data) {
                                            if (item == null || item.isEmpty()) {
                                                continue;
                                            }

                                            // Items with a non-positive id or no link at all are
                                            // skipped and leave no request time, so a later click
                                            // on that game fetches its links on its own.
                                            int gameId = StringParseUtils.parseInt(item.get("game_base_id"));
                                            if (gameId > 0) {
                                                String tencentLink = item.get("tencent_link");
                                                String aliLink = item.get("ali_link");
                                                if (TextUtils.isEmpty(tencentLink)
                                                        && TextUtils.isEmpty(aliLink)) {
                                                    continue;
                                                }
                                                // Saving the current time with the links lets
                                                // collectDownloadLinks use them for 30 minutes
                                                // without another request.
                                                downloadLinkTimes.put(gameId, SystemClock.elapsedRealtime());
                                                downloadLinks.put(gameId, new String[] {
                                                        tencentLink, aliLink});
                                            }
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    ExceptionLogger.logError(getTag(), "getMultiGameDownloadLinks ", throwable);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                Log.d(getTag(), "onError " + throwable.getMessage());
                            }
                        });
            }
        } catch (Throwable throwable) {
            ExceptionLogger.logError(TAG, "registerDownloadStatus ", throwable);
        }
    }

    /**
     * Clears minePlayGames at once, so update checks made before the reload finishes match no game
     * and remove packages from the update list.
     */
    public void reloadMinePlayGames() {
        ArrayList<BiligameSimpleGame> games = new ArrayList<>();
        pageIndex = 1;
        minePlayGames.clear();
        loadMinePlayGames(1, games);
    }

    /**
     * Requests pages of 50 one after another, adding each page to the same list. For example,
     * pageCount 3 means pages 1, 2 and 3 in turn, up to 150 games.
     */
    public void loadMinePlayGames(final int page, final ArrayList<BiligameSimpleGame> list) {
        getApiService().getMinePlayGameList(page, 50)
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<BiligamePkgList>>() {
                    @Override
                    public void onSuccess(
                            BiligameApiResponse<BiligamePkgList> response) {
                        try {
                            if (response.data == null || response.data.list == null) {
                                // A missing page body ends the chain, and minePlayGames keeps
                                // whatever it held before, which is empty after a reload.
                                return;
                            }
                            list.addAll(response.data.list);
                            // The next page is requested only from the previous page's success
                            // callback, so pages arrive in order and an error stops the chain.
                            if (response.data.pageCount > page) {
                                loadMinePlayGames(page + 1, list);
                            } else {
                                // The field takes the finished list only after the last page, so
                                // an update check never sees a half-loaded list.
                                minePlayGames = list;
                                List<String> pkgNames = new ArrayList<>();
                                for (BiligameSimpleGame game : list) {
                                    if (game == null) {
                                        continue;
                                    }
                                    // Packages the client has not yet reported are registered in
                                    // one batch; packages already cached are checked for updates
                                    // right away.
                                    DownloadInfo info = getDownloadInfo(game.androidPkgName);
                                    if (info == null) {
                                        if (!TextUtils.isEmpty(game.androidPkgName)) {
                                            pkgNames.add(game.androidPkgName);
                                        }
                                    } else {
                                        updateNeedUpdateState(info);
                                    }
                                }
                                registerDownloadStatusBatch(pkgNames);
                            }
                        } catch (Throwable t) {
                            ExceptionLogger.logError(getTag(), "getMinePlayGameList ", t);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        ErrorReporter2.report(throwable);
                    }
                });
    }

    /**
     * Finds played games by package name, ignoring case, and flags the package when the server
     * version is newer than the relevant local version. Listeners are notified only when the
     * package is added to or removed from the list.
     */
    public void updateNeedUpdateState(DownloadInfo info) {
        if (info == null) {
            return;
        }
        boolean needUpdate = false;
        for (BiligameSimpleGame game : minePlayGames) {
            if (game != null && !TextUtils.isEmpty(game.androidPkgName)
                    && game.androidPkgName.equalsIgnoreCase(info.pkgName)) {
                long gameVersionCode = game.getPkgVer();
                // For status 9 the server version is compared with the downloaded file version:
                // fileVersion 100 against server version 105 flags the package.
                if (info.status == 9
                        && gameVersionCode > info.fileVersion) {
                    needUpdate = true;
                    break;
                }
                // For any other status the installed version is used, and only when it is above 0;
                // for example, installedVersion 0 never flags the package.
                if (info.status != 9
                        && info.installedVersion > 0 && info.installedVersion < gameVersionCode) {
                    needUpdate = true;
                    break;
                }
            }
        }
        if (needUpdate) {
            if (!needUpdatePkgNames.contains(info.pkgName)) {
                needUpdatePkgNames.add(info.pkgName);
                onItemsLoaded(needUpdatePkgNames);
            }
        } else if (needUpdatePkgNames.contains(info.pkgName)) {
            needUpdatePkgNames.remove(info.pkgName);
            onItemsLoaded(needUpdatePkgNames);
        }
    }

    /**
     * Created on first use and kept for the lifetime of this manager instance.
     */
    protected BiligameApiService getApiService() {
        if (apiService == null) {
            apiService = ApiServiceFactory.createService(BiligameApiService.class);
        }
        return apiService;
    }

    /**
     * Fetches the links for one game, caches them, and runs the click again once they arrive.
     */
    private void loadGameDownloadLinks(final Context context, final BiligameHotGame game) {
        final long requestTime = SystemClock.elapsedRealtime();
        // The time is saved and old links removed before the request. Until the response arrives,
        // collectDownloadLinks sees a request with no links and waits at least 1 second before
        // asking again.
        downloadLinkTimes.put(game.gameBaseId, requestTime);
        downloadLinks.remove(game.gameBaseId);
        getApiService().getGameDownloadLinks(game.gameBaseId)
                .enqueue(new OkRetroGeneralCallback<BiligameApiResponse<Map<String, String>>>() {
                    @Override
                    public void onSuccess(
                            BiligameApiResponse<Map<String, String>> response) {
                        try {
                            // The time check drops a response that a newer request for the same
                            // game has replaced: only the response whose start time is still
                            // recorded is saved.
                            if (response.isSuccess() && response.data != null
                                    && !response.data.isEmpty()
                                    && downloadLinkTimes.get(game.gameBaseId, 0L) == requestTime) {
                                String tencentLink = response.data.get("tencent_link");
                                String aliLink = response.data.get("ali_link");
                                if (TextUtils.isEmpty(tencentLink) && TextUtils.isEmpty(aliLink)) {
                                    return;
                                }
                                downloadLinks.put(game.gameBaseId, new String[] {
                                        tencentLink, aliLink});
                                // Runs the click again with the captured context, so every guard
                                // is checked again and the new links are used. An error leaves the
                                // time with no links, so a call more than 1 second later requests
                                // again.
                                handleClickDownload(context, game);
                            }
                        } catch (Throwable throwable) {
                            ExceptionLogger.logError(getTag(), "getGameDownloadLinks ", throwable);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                });
    }

    /**
     * Returns the URLs in order, first link then second, and never returns null; an empty list
     * tells the caller not to start a download.
     */
    private ArrayList<String> collectDownloadLinks(Context context, BiligameHotGame game, boolean isGray) {
        ArrayList<String> urls = new ArrayList<>();
        try {
            // The gray links are used only when at least one normal link is present; otherwise
            // only a logged-in buyer of a paid game gets links, fetched from the API.
            if (!TextUtils.isEmpty(game.downloadLink) || !TextUtils.isEmpty(game.downloadLink2)) {
                if (isGray) {
                    if (!TextUtils.isEmpty(game.downloadLinkGray)) {
                        urls.add(game.downloadLinkGray);
                    }
                    if (!TextUtils.isEmpty(game.downloadLinkGray2)) {
                        urls.add(game.downloadLinkGray2);
                    }
                } else {
                    if (!TextUtils.isEmpty(game.downloadLink)) {
                        urls.add(game.downloadLink);
                    }
                    if (!TextUtils.isEmpty(game.downloadLink2)) {
                        urls.add(game.downloadLink2);
                    }
                }
            } else if (game.purchaseType == 1
                    && game.purchased && BiliAccount.getInstance(this.context).isLoggedIn()) {
                // A time of 0 means no request has been made, so a fetch starts and this call
                // returns no links.
                long lastRequestTime = downloadLinkTimes.get(game.gameBaseId, 0L);
                if (lastRequestTime == 0) {
                    loadGameDownloadLinks(context, game);
                } else {
                    String[] links = downloadLinks.get(game.gameBaseId);
                    long now = SystemClock.elapsedRealtime();
                    // No links after an earlier request means it is still running, failed, or
                    // returned no link; another fetch is sent only once more than 1000 ms have
                    // passed.
                    if (links == null) {
                        if (now - lastRequestTime > 1000l * 1) {
                            // after 1s retry
                            loadGameDownloadLinks(context, game);
                        }
                    } else {
                        // Cached links are used for under 1,800,000 ms (30 minutes). Example:
                        // fetched at 10,000, they are still used at 1,809,999, while at 1,810,000
                        // a new fetch starts and this call returns no links.
                        if (now - lastRequestTime < 1000l * 60 * 30) {
                            if (!TextUtils.isEmpty(links[0])) {
                                urls.add(links[0]);
                            }
                            if (!TextUtils.isEmpty(links[1])) {
                                urls.add(links[1]);
                            }
                        } else {
                            loadGameDownloadLinks(context, game);
                        }
                    }
                }
            }
        } catch (Exception e) {
            BLog.e(TAG, "getDownloadLink", e);
        }
        return urls;
    }
}
