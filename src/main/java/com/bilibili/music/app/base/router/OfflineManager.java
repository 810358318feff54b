/*
 * Implements the offline-download contract for audio on top of the download manager. A
 * process-wide singleton subscribes at construction to the completed and current-download streams.
 * It converts each emitted batch of LocalAudio rows into OfflineItem values and pushes them on the
 * main thread to every registered ItemActionCallback, while a separate progress stream writes task
 * counts into a content provider. One-shot loads take the first emission of a list, convert it the
 * same way and deliver it through the list callbacks. Entry operations look items up by id and
 * delegate to the download manager.
 */
package com.bilibili.music.app.base.router;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.player.ByteSizeFormatter;
import app.player.DownloadState;
import app.player.DownloadStatus;
import app.player.MusicRouter;
import app.player.NetworkMonitor;
import app.player.OfflineContract;
import app.player.OfflineExtraHolder;
import app.player.OfflineItem;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliContext;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;
import com.bilibili.music.app.base.db.dao.LocalAudio;
import com.bilibili.music.app.base.download.DownloadManager;
import com.bilibili.music.app.base.download.RxAudioDownloadManager;
import com.bilibili.multitypeplayer.player.audio.features.freestream.FreeStreamHelper;
import com.bilibili.music.app.base.rx.RxErrorAction;
import com.bilibili.music.app.base.rx.RxSchedulers;
import com.bilibili.music.app.base.utils.MediaSourceUtils;
import com.bilibili.opd.app.bizcommon.mediaplayer.rx.RxErrorHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.android.log.BLog;

public class OfflineManager implements OfflineContract {

    /**
     * volatile so that the double-checked lazy init in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile OfflineManager instance;
    private DownloadManager downloadManager;
    /**
     * Change listeners, iterated by the constructor's subscriber on the main-thread scheduler;
     * registerCallback keeps nulls and duplicates out.
     */
    private List<ItemActionCallback> listeners = new ArrayList<>(4);
    /**
     * Holds the two stream subscriptions opened by the constructor.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public static OfflineManager getInstance(Context context) {
        if (instance == null) {
            // The lock is the download manager's class monitor, not this class. The second null
            // check stops two racing first callers from building two managers.
            synchronized (RxAudioDownloadManager.class) {
                if (instance == null) {
                    // Passing the application context keeps a caller's activity out of this
                    // long-lived manager.
                    instance = new OfflineManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private OfflineManager(Context context) {
        downloadManager = RxAudioDownloadManager.getInstance(context);
        // 监听item变化
        subscriptions.addAll(
                Observable.merge(downloadManager.observeCompleted(), downloadManager.observeCurrentAudio()
                        .map(Collections::singletonList))
                        .map(localAudios -> toTaskItems(localAudios))
                        .observeOn(RxSchedulers.mainThreadScheduler())
                        .subscribe(downloadListChanged -> {
                                    for (ItemActionCallback cb : listeners) {
                                        cb.onItemsChanged(downloadListChanged);
                                    }
                                },
                                new RxErrorHandler("MusicOfflineManager observe onOfflineDataChange")
                        ),
                downloadManager.observeProgress()
                        .subscribe(taskCounts -> updateCounts(taskCounts),
                                new RxErrorHandler("MusicOfflineManager observe TaskCount"))
        );
    }

    private OfflineItem toTaskItem(LocalAudio audio, boolean isFreeStream) {
        OfflineItem videoInfo = new OfflineItem();
        // The audio sid becomes the item id that later lookups through getAudio use.
        videoInfo.state = new DownloadState(DownloadState.AUDIO);
        videoInfo.id = audio.getSid();
        videoInfo.title = audio.getName();
        videoInfo.cover = audio.getCover();
        videoInfo.createTime = audio.getAddTimeMs();
        // Expiry is fixed at 20000 ms after the add time; for example, an item added at 1000
        // expires at 21000.
        videoInfo.expireTimeMs = audio.getAddTimeMs() + 20000L;
        videoInfo.totalSize = audio.getTotalSize();
        videoInfo.downloadedSize = audio.getProgress();

        final DownloadStatus status = new DownloadStatus();
        fillStatus(audio, status, isFreeStream);
        videoInfo.status = status;
        // The author is carried in the generic payload field.
        videoInfo.payload = audio.getAuthor();
        return videoInfo;
    }

    private void fillStatus(LocalAudio audio, DownloadStatus status, boolean isFreeStream) {
        // Maps the stored download state to a display code and text. A state not listed leaves the
        // status as it was constructed.
        switch (audio.getDownloadState()) {
            case 800:
                status.code = 0;
                // An empty error description falls back to a generic error text.
                status.text = TextUtils.isEmpty(audio.getErrorDesc()) ? "下载出错" : audio.getErrorDesc();
                break;
            case 1600:
                status.code = 2;
                status.text = "已暂停";
                break;
            case 200:
                status.code = 3;
                // On a free-stream mobile connection the text is the free-stream label, then two
                // spaces, then the formatted speed followed by /s.
                status.text = (isFreeStream ? "免流量  " : "") + ByteSizeFormatter.formatSize(audio.getSpeed()) + "/s";
                break;
            case 400:
                status.code = 4;
                status.text = "已完成";
                break;
            case 100:
                status.code = 1;
                status.text = "排队中";
                break;
            case 3200:
                status.code = 6;
                status.text = "即将暂停";
                break;
            case -1:
                status.code = 7;
                status.text = "删除中";
                break;
        }
    }

    private List<OfflineItem> toTaskItems(List<LocalAudio> localAudios) {
        List<OfflineItem> downloadList;
        // Null or empty input yields an immutable empty list rather than null, so callers can
        // iterate without checks.
        if (localAudios == null || localAudios.isEmpty()) {
            downloadList = Collections.emptyList();
        } else {
            downloadList = new ArrayList<>(localAudios.size());
            // Free-stream state is read once per batch, so every item in one list gets the same
            // label.
            boolean isFreeStream = FreeStreamHelper.isFreeState() && NetworkMonitor.getInstance().isMobile();
            for (LocalAudio audio : localAudios) {
                downloadList.add(toTaskItem(audio, isFreeStream));
            }
        }
        return downloadList;
    }

    private void updateCounts(int[] taskCounts) {
        Application context = BiliContext.getApplication();
        // A missing application, a null array or fewer than three counts skips the update.
        if (context == null || taskCounts == null || taskCounts.length < 3) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("total", taskCounts[0]);
        // Downloading is derived as total minus completed. For example, [10, 3, 4] gives total 10,
        // downloading 6 and downloaded 4; index 1 is not read.
        contentValues.put("downloading", taskCounts[0] - taskCounts[2]);
        contentValues.put("downloaded", taskCounts[2]);
        Uri uri = Uri.parse("content://tv.danmaku.bili.providers.VideoDownloadProvider/audioCount");
        context.getContentResolver().update(uri, contentValues, null, null);
    }

    @Override
    public void loadDownloading(int page, int pageSize, DataLoadCallback callback) {
        if (callback != null) {
            // take(1) makes this a one-shot snapshot: only the first emitted list is converted and
            // delivered on the main thread. A null callback means no subscription at all.
            downloadManager.observeDownloadList()
                    .take(1)
                    .map(localAudios -> toTaskItems(localAudios))
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe(DownloadingItemsCallback.create(callback),
                            new RxErrorHandler("MusicOfflineManager getDownloadingItems"));
        }
    }

    @Override
    public void loadDownloaded(int page, int pageSize, DataLoadCallback callback) {
        if (callback != null) {
            // The same one-shot pattern as loadDownloading, but over all stored audios instead of
            // the active download list.
            downloadManager.observeAllAudios()
                    .take(1)
                    .map(localAudios -> toTaskItems(localAudios))
                    .observeOn(RxSchedulers.mainThreadScheduler())
                    .subscribe(DownloadedItemsCallback.create(callback),
                            new RxErrorHandler("MusicOfflineManager getDownloadedItems"));
        }
    }

    @Override
    public void startEntry(OfflineItem item, int position) {
        if (item != null) {
            // Acts on the audio with the item's id; a null item is ignored.
            downloadManager.resumeAudio(item.id);
        }
    }

    @Override
    public void startEntries(List<OfflineItem> items, int type) {
        downloadManager.resumeAll();
    }

    @Override
    public void pauseEntry(OfflineItem downloadInfo) {
        if (downloadInfo != null) {
            downloadManager.resumeAudio(downloadInfo.id);
        }
    }

    @Override
    public void pauseAll() {
        downloadManager.startAll();
    }

    @Override
    public void removeEntries(Collection<OfflineItem> items) {
        // Null or empty input returns before any lookup.
        if (items == null || items.isEmpty()) {
            return;
        }
        List<LocalAudio> audios = new ArrayList<>(items.size());
        for (OfflineItem item : items) {
            // Ids with no stored audio are skipped silently, so the removal list can be shorter
            // than items.
            LocalAudio audio = downloadManager.getAudio(item.id);
            if (audio != null) {
                audios.add(audio);
            }
        }
        // The outcome is only logged; callers get no completion signal.
        downloadManager.removeAudios(audios).subscribe(() -> {
            BLog.d("MusicOfflineManager", "delete success");
        }, RxErrorAction.createWithTag("MusicOfflineManager delete fail"));
    }

    @Override
    public void openEntry(Context context, OfflineItem videoDownLoadEntry) {
        if (videoDownLoadEntry != null) {
            LocalAudio audio = downloadManager.getAudio(videoDownLoadEntry.id);
            if (audio != null) {
                // An audio with an empty scheme URL, or one whose intent does not resolve, opens
                // nothing.
                String schemeUrl = MediaSourceUtils.toSchemeUrl(audio);
                if (!TextUtils.isEmpty(schemeUrl)) {
                    Intent intent = MusicRouter.resolveIntent(context, Uri.parse(schemeUrl));
                    if (intent != null) {
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void release() {
    }

    @Override
    public OfflineExtraHolder getDownloadingExtra() {
        OfflineExtraHolder holder = new OfflineExtraHolder();
        // The holder is filled from the download manager's current song id and picture directory.
        holder.currentSongId = downloadManager.getCurrentSongId();
        holder.picDirectory = downloadManager.getPicDirectory();
        return holder;
    }

    @Override
    public OfflineExtraHolder getDownloadedExtra() {
        return null;
    }

    @Override
    public void registerCallback(ItemActionCallback callback) {
        // Null and duplicate registrations are ignored, so each callback is notified at most once
        // per change.
        if (callback != null && !listeners.contains(callback)) {
            listeners.add(callback);
        }
    }

    @Override
    public void unregisterCallback(ItemActionCallback callback) {
        if (callback != null) {
            listeners.remove(callback);
        }
    }

    /**
     * Lets the router return the singleton, built from AppHolder's application rather than the
     * request's context.
     */
    public static class OfflineManagerAction implements Action {

        @Override
        public Object act(RouteRequest2 request) {
            return getOfflineManager(request);
        }

        public OfflineContract getOfflineManager(RouteRequest2 request) {
            return OfflineManager.getInstance(AppHolder.getApplication());
        }
    }

}
