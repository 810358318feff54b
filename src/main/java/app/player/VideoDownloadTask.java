/*
 * Wraps one VideoDownloadEntry for the download queue. It reads and changes the entry's packed
 * state, saves or deletes the entry's task directory, and lazily builds the DownloadCallable
 * worker, passing itself as that worker's ProgressCallback. throttle throws InterruptedException
 * once setStopped(true) has been called or the thread is interrupted. destroy posts a handler
 * message telling whether the directory was removed.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.bilibili.commons.ObjectUtils;
import com.bilibili.videodownloader.exceptions.DownloadAbortException;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.utils.EntryChecker;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoDownloadTask implements ProgressCallback {
    private static final String TAG = "VideoDownloadTask";
    @Nullable
    public Future<Void> future;
    private Context context;
    private VideoDownloadEntry entry;
    @Nullable
    private DownloadCallable worker;
    private Handler handler;
    /**
     * Written by setStopped and read by throttle, possibly from different threads.
     */
    private AtomicBoolean stopped = new AtomicBoolean(false);
    private VideoEntryFile dirInfo;
    @Nullable
    private String cachedKey;

    public VideoDownloadTask(final Context context, final Handler handler, final VideoDownloadEntry entry) {
        this.context = context;
        this.entry = ObjectUtils.requireNonNull(entry);
        this.handler = handler;
        // Resolved once from the entry; getDirInfo recomputes it only when this is null.
        this.dirInfo = EntryChecker.getTaskDirectory(context, this.entry);
    }

    public final DownloadCallable getWorker() {
        // Built on first call and reused, with this task as its progress callback.
        if (worker == null) {
            worker = new VideoSingleDownloader(context, dirInfo, handler, entry, this);
        }
        return worker;
    }

    /**
     * 合并两个entry的可更新字段
     */
    public void updateEntry(VideoDownloadEntry rhs) {
        // The same object or null needs no merge.
        if (this.entry == rhs || rhs == null) {
            return;
        }
        DownloadLog.info(TAG, "task update entry");
        this.entry.mergeFrom(rhs);
    }

    final boolean saveEntry(boolean updateTime) {
        DownloadLog.info(TAG, "task save");
        try {
            if (updateTime) {
                // With updateTime, the entry's creation time is reset to now before saving.
                this.entry.createTime = System.currentTimeMillis();
            }
            EntryChecker.saveTask(context,this.dirInfo, entry);
            return true;
        } catch (DownloadAbortException e) {
            // A failed save stores the exception's error code on the entry and returns false
            // instead of throwing.
            entry.errorCode = e.mErrorCode;
            DownloadLog.logException(e);
            return false;
        }
    }

    @WorkerThread
    public final void destroy() {
        DownloadLog.info(TAG, "task destroy");
        // Deletes the task directory first. When that fails for a completed entry, dirty is
        // recomputed from whether the download is still complete on disk.
        boolean isClear = EntryChecker.clearTaskDir(context,dirInfo);
        if (handler != null) {
            if (!isClear && entry.isCompleted()) {
                entry.dirty = EntryChecker.isDownloadComplete(context,entry);
            }
            // The message carries the entry id, with arg1 = 1 when the directory was cleared and 0
            // otherwise; with no handler, nothing is sent.
            final Message obtain = Message.obtain(handler, 10022, entry.getEntryId());
            obtain.arg1 = isClear ? 1 : 0;
            obtain.sendToTarget();
        }
    }

    public VideoDownloadEntry getEntry() {
        return entry;
    }

    public void setStatus(final int state) {
        entry.updateState(state);
        // Entering a startable state also raises the stop flag, so the next throttle call throws.
        if (entry.isStartable()) {
            setStopped(true);
        }
    }

    public final String getEntryKey() {
        return entry.getEntryId();
    }

    public boolean isComplete() {
        return entry.isPlayable();
    }

    public boolean isPendingDownload() {
        // Pending means primary part 512 with a zero secondary part.
        return DownloadStatusUtil.maskPrimary(entry.getState()) == 512
                && DownloadStatusUtil.maskSecondary(entry.getState()) == 0;
    }

    public boolean isDownloadable() {
        final int primary = DownloadStatusUtil.maskPrimary(entry.getState());
        final int tertiary = DownloadStatusUtil.maskTertiary(entry.getState());
        // Primary 768 or 512 qualifies unless the tertiary part is 1.
        return (primary == 768 || primary == 512)
                && tertiary != 1;
    }

    public boolean isPaused() {
        return entry.isUnavailable();
    }

    public boolean isFailed() {
        return entry.isFailedRetryable();
    }

    public boolean isStopped() {
        return entry.isFailedFatal() || entry.isFailedRetryable();
    }

    public boolean isCancelled() {
        return entry.isFinished();
    }

    public boolean isSeparated() {
        return entry.isSuspended();
    }

    public boolean isFinal() {
        return entry.isMerged();
    }

    public void restoreStatus() {
        final int state = entry.getState();
        final int tertiary = DownloadStatusUtil.maskTertiary(state);
        // Tertiary 1 or 2 is dropped by rebuilding the state from its primary and secondary parts;
        // other states stay untouched.
        if ((tertiary == 1) || (tertiary == 2)) {
            entry.updateState(DownloadStatusUtil.maskPrimary(state) | DownloadStatusUtil.maskSecondary(state));
        }
    }

    public void resumeFromError() {
        final int state = entry.getState();
        final int tertiary = DownloadStatusUtil.maskTertiary(state);
        // The same rebuild, but only for tertiary 3.
        if (tertiary == 3) {
            entry.updateState(DownloadStatusUtil.maskPrimary(state) | DownloadStatusUtil.maskSecondary(state));
        }
    }

    void setStopped(boolean isStopped) {
        stopped.getAndSet(isStopped);
    }

    //check task if stopped.
    @Override
    public void throttle() throws InterruptedException {
        // A stop request takes effect even when the thread isn't interrupted; the interrupt is
        // raised so that blocking calls after the throw also see it.
        if (stopped.get()) {
            DownloadLog.error(TAG, "utils check entry task is stop");
            Thread.currentThread().interrupt();
            throw new InterruptedException("checkCancellation: notify stop");
        }
        if (Thread.currentThread().isInterrupted()) {
            DownloadLog.error(TAG, "utils check entry task is stop");
            Thread.currentThread().interrupt();
            throw new InterruptedException("checkCancellation: interrupted");
        }
    }

    public VideoEntryFile getDirInfo() {
        // Falls back to resolving the directory anew, without storing it.
        return dirInfo != null ? dirInfo : EntryChecker.getTaskDirectory(context,entry);
    }

    public String getCachedKey() {
        // Described once and cached; later changes to the entry don't alter the key.
        if (cachedKey == null) {
            cachedKey = entry.describe();
        }
        return cachedKey;
    }
}
