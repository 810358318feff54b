/*
 * Runs the whole download of one video entry on the calling thread. runDownload resets the entry's
 * error state; if the saved entry already counts as finished it only fetches danmaku. Otherwise
 * downloadSegments resolves the media into tasks, and runSegments calls them one after another and
 * then fetches danmaku. Tasks come either from a segment list or from a DASH video plus at most
 * one audio track, and they share per-task sizes with this object through progressCallback, which
 * fills segmentBytes. Failures become an error code on the entry and are rethrown, and windUp
 * always clears the worker, releases the wifi lock and sends message 10012.
 */
package app.player;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bilibili.lib.media.resource.DashMediaIndex;
import com.bilibili.lib.media.resource.DashResource;
import com.bilibili.lib.media.resource.PlayIndex;
import com.bilibili.lib.media.resource.Segment;
import com.bilibili.videodownloader.exceptions.DownloadAbortException;
import com.bilibili.videodownloader.exceptions.DownloadException;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.utils.EntryChecker;
import com.bilibili.videodownloader.utils.IndexStore;

import java.util.ArrayList;
import java.util.List;

public class VideoSingleDownloader implements DownloadCallable {

    private static final String TAG = "VideoSingleDownloader";

    private Context context;
    private Handler handler;
    private VideoDownloadEntry entry;
    private VideoEntryFile fileManager;
    private app.player.ProgressCallback indexResolver;

    /**
     * Size of each task by index, padded with zeros for indices not yet known; summed into the
     * entry's total only when it holds one slot per task.
     */
    @Nullable
    private ArrayList<Long> segmentBytes;
    /**
     * Running sum of the bytes reported by finished tasks, copied to the entry after each one.
     */
    private long totalBytes;

    @Nullable
    private List<SegmentTask> segmentTasks;
    @Nullable
    private WifiManager.WifiLock wifiLock;
    @Nullable
    private Thread worker;

    /**
     * Handed to every task; its size methods work on segmentBytes, so initialize must have created
     * that list first.
     */
    private ProgressCallback progressCallback = new ProgressCallback(){

        @Override
        public void throttle() throws InterruptedException {
            indexResolver.throttle();
        }

        @Override
        public void reportSegmentBytes(int segmentIndex, long segmentBytes) {
            // Pads with zeros, so index 3 in a list of size 1 adds slots 1 to 3 before the set.
            while (segmentIndex >= VideoSingleDownloader.this.segmentBytes.size()) {
                VideoSingleDownloader.this.segmentBytes.add(0L);
            }
            VideoSingleDownloader.this.segmentBytes.set(segmentIndex, segmentBytes);
            VideoSingleDownloader.this.updateTotalBytes();
        }

        @Override
        public long getSegmentBytesBefore(int segmentIndex) {
            // Sums the sizes of all tasks before segmentIndex; for sizes [100, 200, 300] and index
            // 2 the result is 300, and indices past the list end are skipped.
            long getSize = 0;

            int i = 0;
            while (i < segmentIndex && i < VideoSingleDownloader.this.segmentBytes.size()) {
                getSize += VideoSingleDownloader.this.segmentBytes.get(i);
                i++;
            }
            return getSize;
        }
    };


    @Override
    public Void call() throws Exception {
        return runDownload();
    }

    public VideoSingleDownloader(Context context, VideoEntryFile fileManager, Handler handler,
                                VideoDownloadEntry entry, app.player.ProgressCallback indexResolver) {
        this.context = context;
        this.handler = handler;
        this.entry = entry;
        this.fileManager = fileManager;
        this.indexResolver = indexResolver;
    }

    public Void runDownload() throws Exception {
        try {
            initialize();
            // True means the entry was already complete and danmaku has been fetched, so no
            // segment runs.
            boolean switchEntry = resumeIfComplete();
            if (!switchEntry) {
                downloadSegments();
                runSegments();
            }

        } catch (Exception e) {
            // handleError always rethrows, so the caller still sees the failure after windUp has
            // run.
            handleError(e);
        } finally {
            windUp();
        }
        return null;
    }


    public void initialize() throws Exception {
        worker = Thread.currentThread();
        totalBytes = 0;
        // A fresh list on each run, so sizes from an earlier run never reach the total.
        segmentBytes = new ArrayList<>();

        entry.errorCode = 0;
        entry.lastException = null;

        indexResolver.throttle();

        EntryChecker.sendEntryMessage(handler, entry, 10008);
    }

    private boolean resumeIfComplete() throws Exception {
        if (!isResumable(context)) {
            ensureEntryStored(context);
            return false;
        }

        downloadDanmaku();
        return true;
    }

    public void windUp() {
        worker = null;
        releaseWifiLock();
        DownloadLog.infoFormat(TAG,"windup: %s", entry.getEntryId());
        EntryChecker.sendEntryMessage(handler, entry, 10012);
    }

    public void downloadSegments() throws DownloadException, InterruptedException {

        segmentTasks = null;

        // check network
        EntryChecker.checkNetworkConnected(context);
        EntryChecker.checkNetworkSafe(context, entry.extraInfo);
        EntryChecker.checkAvailableSpace(context, fileManager, entry);


        // acquire wifi lock if needed, to avoid wifi being turned off
        acquireWifiLock();

        boolean hasDash = false;
        DownloadMediaResolver mediaResolver = DownloadMediaResolver.create(entry, indexResolver).resolve(context);

        if (!mediaResolver.hasDashResource()) {
            //2，如果未发现dash，若MediaType的记录是dash，则此时清空任务文件资源
            if (entry.mMediaType == VideoDownloadEntry.MEDIA_TYPE_FLV) {
                EntryChecker.clearTypeTagDir(context, fileManager);
                DownloadLog.info(TAG, "drop exists dash and re-download flv");
            }
            entry.mMediaType = VideoDownloadEntry.DEFAULT_MEDIA_TYPE;
            PlayIndex playIndex = mediaResolver.getPlayIndex();
            entry.mTypeTag = playIndex.typeTag;
            IndexStore.saveIndex(context, fileManager, playIndex);

            //4，清空任务栈，循环存入seg任务
            List<SegmentTask> temp = new ArrayList<>();
            // One SegmentDownloader per segment, each using its position as task index and sharing
            // progressCallback.
            for (int i = 0; i < playIndex.segments.size(); i++) {
                Segment segment = playIndex.segments.get(i);
                temp.add(new SegmentDownloader(context, mediaResolver,
                        handler, fileManager, entry, EntryChecker.getIndexDisplayName(playIndex),
                        i,  progressCallback));

                // Segments of unknown size leave a gap: with three segments where only the first
                // two give sizes, the list has two slots and updateTotalBytes leaves the total
                // unchanged until the third size is reported.
                if (segment.bytes > 0) {
                    setSegmentBytes(i, segment.bytes);
                }
            }
            segmentTasks = temp;

            //5，更新下entry的totalbytes、totaltime、hasDash（false）
            updateTotalBytes();
            entry.mTotalTimeMilli = playIndex.getTotalDuration();
            entry.mHasDashAudio = false;

            EntryChecker.saveTask(context, fileManager, entry);

        } else {
            //2，如果发现了dash，查看下 是否记录为flv模式，说明原本不是这个模式，清空任务文件资源
            if (entry.mMediaType == VideoDownloadEntry.DEFAULT_MEDIA_TYPE) {
                EntryChecker.clearTypeTagDir(context, fileManager);
                DownloadLog.info(TAG, "drop exists flv and re-download dash");
            }
            //3，修改entry的合成模式（dash）与标记（id）
            entry.mMediaType = VideoDownloadEntry.MEDIA_TYPE_FLV;

            DashResource dashResource = mediaResolver.getDashResource();
            // Only the first video track is downloaded, and its id becomes the type tag.
            DashMediaIndex mediaIndex = (DashMediaIndex) dashResource.getVideos().get(0);
            entry.mTypeTag = String.valueOf(mediaIndex.getId());
            IndexStore.saveIndex(context, fileManager, dashResource);

            //4，清空任务栈，存入视频与音频任务
            List<SegmentTask> list = new ArrayList<>(2);

            // downloadTag is the task index: 0 for the video task and 1 for the audio task when
            // one is added.
            int downloadTag = 0;
            list.add(new DashMediaDownloader(context, mediaResolver,
                    handler, fileManager, entry, mediaIndex,
                    EntryChecker.getIndexDisplayName(null), DashMediaDownloader.TYPE_VIDEO,
                    downloadTag, progressCallback));
            setSegmentBytes(downloadTag++, mediaIndex.getSize());

            //5，视频播放使用dash格式时，要求只有一个 audio资源
            List<DashMediaIndex> audios = dashResource.getAudios();
            // Exactly one non-null audio track is needed; with none or several, only the video
            // task runs and mHasDashAudio stays false.
            if (audios != null && audios.size() == 1 && audios.get(0) != null) {
                hasDash = true;
                mediaIndex = audios.get(0);
                list.add(new DashMediaDownloader(context, mediaResolver,
                        handler, fileManager, entry, mediaIndex,
                        EntryChecker.getIndexDisplayName(null), DashMediaDownloader.TYPE_AUDIO,
                        downloadTag, progressCallback));
                setSegmentBytes(downloadTag++, mediaIndex.getSize());
            }

            segmentTasks = list;

            //6，更新下entry的totalbytes、totaltime、hasDash
            updateTotalBytes();
            entry.mTotalTimeMilli = mediaResolver.getTimeLength();
            entry.mHasDashAudio = hasDash;

            EntryChecker.saveTask(context, fileManager, entry);
        }

        EntryChecker.sendEntryMessage(handler, entry, 10016);
    }

    private void runSegments() throws Exception {
        // An empty task list still goes on to fetch danmaku.
        if (segmentTasks == null || segmentTasks.isEmpty()) {
            // nothing to download
        } else {
            DownloadLog.infoFormat(TAG,"single downloader segments size: %d", segmentTasks.size());
            long downloadBytes;

            for (SegmentTask segment : segmentTasks) {
                // Tasks run one at a time on this thread, and an exception from any task stops the
                // rest.
                segment.call();//meet unchecked exception will throw out
                downloadBytes = segment.getDownloadedBytes();
                //回调segment之间的进度同步方法
                onSegmentProgress(segment.getSegmentIndex(), downloadBytes);
            }
        }
        downloadDanmaku();
    }

    private void onSegmentProgress(int segmentIndex, long downloadBytes) {
        if (downloadBytes > 0) {
            // For tasks returning 5,000,000 and then 800,000 bytes, the entry's downloaded count
            // becomes 5,000,000 and then 5,800,000; the returned size also replaces the expected
            // size at that index.
            totalBytes += downloadBytes;
            setSegmentBytes(segmentIndex, downloadBytes);

            updateTotalBytes();
        }

        // A task returning zero bytes still sets the entry's downloaded count to the sum so far.
        entry.mDownloadedBytes = totalBytes;
        DownloadLog.infoFormat(TAG,"single downloader totalBytes: %s, currentTotalBytes: %s, id %d downloadBytes: %s",
                entry.mTotalBytes + "", entry.mDownloadedBytes + "", segmentIndex, downloadBytes + "");
        EntryChecker.sendEntryMessage(handler, entry, 10016);
    }

    private void downloadDanmaku() throws Exception {
        // throttle sits outside the try, so a stop request propagates while danmaku failures are
        // only logged.
        indexResolver.throttle();
        DownloadLog.info(TAG,"single downloader prepare to download danmaku");
        try {
            DanmakuDownloadTask danmakuTask = new DanmakuDownloadTask(context, fileManager, entry, null);
            danmakuTask.download();
            if (danmakuTask.isComplete()) {
                entry.mDanmakuCount = danmakuTask.getStatus();
            }
        } catch (Exception e) {
            DownloadLog.warnFormat(TAG, "fail to download danmaku", e);
        }
        ensureEntryStored(context);

        EntryChecker.sendEntryMessage(handler, entry, 10014);
    }


    private void handleError(Exception e) throws Exception {
        // An interrupt counts as a stop rather than a failure, so the entry's error is cleared.
        if (e instanceof InterruptedException) {
            entry.errorCode = 0;
            entry.lastException = null;

        } else if (e instanceof DownloadException) {
            classifyError((DownloadException)e);

        } else {
            entry.errorCode = -1;
            entry.lastException = e;
        }
        throw e;
    }

    private void classifyError(DownloadException e){
        entry.errorCode = e.mErrorCode;
        entry.lastException = e;

        // Codes are overridden in order: a cache size below 16777216 (16 × 1024 × 1024) gives 1,
        // an unwritable entry gives 2, no network gives 1001; a code already 1 skips the space
        // test but can still be changed by the later checks.
        if (entry.errorCode != 1
                && fileManager.getCacheSize(context) < 16777216L) {
            DownloadLog.warn(TAG,"single downloader change not enough space error code");
            entry.errorCode = 1;
        } else if (! fileManager.isEntryWritable(context)) {
            DownloadLog.warn(TAG,"single downloader change can not write error code");
            entry.errorCode = 2;
        } else if (entry.errorCode != 1001 &&
                ! EntryChecker.isNetworkAvailable(context)) {
            DownloadLog.warn(TAG,"single downloader change no connection error code");
            entry.errorCode = 1001;
        }
    }

    private void setSegmentBytes(int segmentIndex, long bytes) {
        // Pads with zeros like reportSegmentBytes, but does not recompute the total.
        while (segmentIndex >= segmentBytes.size()) {
            segmentBytes.add(0L);
        }

        segmentBytes.set(segmentIndex, bytes);
    }

    private void updateTotalBytes() {
        // Returns early until every task has a slot, so a list missing trailing tasks never sets
        // the total.
        if (segmentBytes.size() != segmentTasks.size()) {
            return;
        }

        long sum = 0;
        for (long bytes : segmentBytes) {
            sum += bytes;
        }
        entry.mTotalBytes = sum;
    }


    private void ensureEntryStored(Context context) throws DownloadAbortException {
        VideoDownloadEntry savedEntry = fileManager.readEntry(context);
        // 不存在或已失效的任务信息，且原始任务信息有效，那就保存
        if ((savedEntry == null || ! savedEntry.isValid()) && entry != null && entry.isValid()) {
            // this can ensure lifecycle from invalid to valid, else do nothing
            EntryChecker.saveTask(context, fileManager, entry);
            // Rereads to confirm the save took effect; a copy that is still missing or invalid
            // aborts with code 16.
            savedEntry = fileManager.readEntry(context);
            if (savedEntry == null || !savedEntry.isValid()) {
                throw new DownloadAbortException(
                        16, "");
            }
        }
    }

    private boolean isResumable(Context context) {
        if (entry == null || TextUtils.isEmpty(entry.mTypeTag)) {
            return false;
        }
        if (!entry.isValid()) {
            return false;
        }
        VideoDownloadEntry saved = fileManager.readEntry(context);
        // Resumable only when the in-memory entry has a type tag and is valid, a valid copy is
        // stored, and EntryChecker.isTaskFinished agrees.
        if (saved != null && saved.isValid() && EntryChecker.isTaskFinished(context, entry, fileManager)) {
            return true;
        }
        return false;
    }



    private void acquireWifiLock() {
        if(wifiLock == null){
            WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = manager.createWifiLock("WifiLock:VideoSingleDownloader");
            // Created once and reused; being reference counted, each acquire needs its own
            // release.
            wifiLock.setReferenceCounted(true);
        }
        try {
            wifiLock.acquire();
            DownloadLog.verbose(TAG, "single downloader wifi lock");
        } catch (UnsupportedOperationException e) {
            DownloadLog.warnFormat(TAG,"single downloader wifi lock failed!",e);
            // Dropping the lock lets the download go on without it and keeps releaseWifiLock from
            // touching it.
            wifiLock = null;
        }
    }

    private void releaseWifiLock() {
        // Releases one hold; release errors are only logged so windUp still sends its message.
        if (wifiLock != null && wifiLock.isHeld()) {
            try {
                wifiLock.release();
            } catch (RuntimeException e) {
                DownloadLog.warnFormat(TAG,"single downloader wifi unlock failed!",e);
            }
        }
    }



    /**
     * Adds the two calls that segment tasks use to share sizes through segmentBytes.
     */
    interface ProgressCallback extends app.player.ProgressCallback {

        long getSegmentBytesBefore(int segmentIndex);
        void reportSegmentBytes(int segmentIndex, long bytes);
    }

}
