/*
 * Runs block-based package downloads: each task's byte range is split into blocks, each unfinished
 * block becomes a runnable on a fixed thread pool, and the runnables report back through messages
 * this Handler processes on the main looper. addTask chooses between two block layouts, its own
 * legacy one or the one resumeTask builds, then registers the task in runningTasks and its
 * per-package TaskState2 before submitting work. handleMessage turns progress, waiting, cancel,
 * completion and error messages into status changes, listener callbacks and saved info, and once
 * every block is complete it queues a merge on a single-thread executor. pauseAll, resumeAll and
 * onNetworkStateChanged move tasks into and out of the pausedTasks queue, and resumePending
 * carries a resume that arrives before a cancel has finished.
 */
package com.bilibili.game.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.player.DownloadSnapShot;
import app.player.DownloadStatusListener;
import app.player.DownloadInfoCallback;
import app.player.BlockDownloadTask;
import app.player.ResumableBlockTask;
import app.player.FileMergeTask2;
import app.player.SingleBlockMergeTask;
import app.player.GifThreadFactory;
import app.player.DownloadUtils;
import app.player.ToastUtils;

import com.bilibili.base.AppHolder;
import com.bilibili.game.DownloadHelper;
import com.bilibili.game.FreeDataHelper;
import com.bilibili.game.service.bean.BlockInfo;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.game.service.exception.DownloadErrorMessages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.danmaku.android.log.BLog;

public class DownloadManager extends Handler {

    /**
     * Copied from the engine at construction and only used as the initial capacity of the runnable
     * list in addTask.
     */
    private int blockCount;
    /**
     * The listener itself, cast to DownloadService in the constructor; it is passed to every block
     * runnable and to the free-data checks.
     */
    private Context context;
    private DownloadStatusListener listener;
    private ExecutorService downloadExecutor;
    /**
     * Single thread, so merge tasks queued by the completion handler run one at a time, in
     * submission order.
     */
    private ExecutorService fileCheckExecutor;
    private DownloadSnapShot engine;
    /**
     * Holds only the runnables for blocks that were not already complete; the entry stays after
     * pauseTask until the all-cancelled, -6 or error path removes it, so its presence means
     * registered, not necessarily downloading.
     */
    private Map<DownloadInfo, ArrayList<BlockDownloadTask>> runningTasks = new ConcurrentHashMap<>();
    /**
     * Keyed by package name rather than DownloadInfo, so the flags outlive removeTask(info, false)
     * and are reused when the same package is added again.
     */
    private Map<String, TaskState2> taskStates = new ConcurrentHashMap<>();
    /**
     * Tasks queued for a later resumeAll or network change; pauseAll, resumeAll and
     * onNetworkStateChanged read it, and resumeAll clears it.
     */
    private LinkedList<DownloadInfo> pausedTasks = new LinkedList<>();
    /**
     * Per-package flags that handleMessage checks before acting on a message.
     */
    private static class TaskState2 {
        /**
         * Set by the first -7 message and reset whenever the task is added; while set, -2, -3, -4,
         * -5 and further -7 messages are ignored.
         */
        public boolean cancelled;
        /**
         * Lets -1 act only once; -2 and -4 clear it so the next -1 is reported again.
         */
        public boolean notified;
        public boolean waiting;
        /**
         * Set by resumeAll while a task's runnables are still cancelling; the -4 handler consumes
         * it by calling addTask, and pauseTask clears it so a later pause overrides the pending
         * resume.
         */
        public boolean resumePending;
        /**
         * Time in milliseconds of the last forwarded -2 progress report, used for throttling.
         */
        public long lastUpdateTime;
    }

    /**
     * Lays out blocks for the multi downloader: floor-divided ranges, with the last block
     * stretched to the end of the file. For example, totalLength 1000 over 3 blocks gives an
     * average of 333 and ranges 0..332, 333..665 and 666..999, and the last block gets
     * finishBlockLength 334. Each block resumes from its stored currentBlockLength. A block that
     * is already complete sends -5 instead of getting a runnable. Needs at least one block, since
     * count is a divisor.
     */
    private void resumeTask(@NonNull DownloadInfo info) {
        // A task still laid out by the legacy path has its files dropped. The version-0 condition
        // below already forces a fresh layout, so forceDownload is cleared here.
        if (info.downloaderVersion == 0) {
            DownloadUtils.deleteDownloadFiles(info);
            info.forceDownload = false;
        }
        // The third argument asks the engine to rebuild the blocks; the returned boolean decides
        // whether the length check below runs.
        boolean initBlocksChanged = engine.initBlocksChanged(info, 2, info.downloaderVersion == 0 || info.forceDownload);
        if (info.forceDownload) {
            DownloadUtils.deleteDownloadFilesFirstBlock(info);
        }
        List<BlockInfo> blockInfos = info.blockInfos;
        // When the layout was kept, the planned block lengths must add up to totalLength;
        // otherwise it is rebuilt and blockInfos is read again, since the rebuild may replace the
        // list.
        if (!initBlocksChanged) {
            long downloaded = 0;
            for (BlockInfo blockInfo : blockInfos) {
                downloaded += blockInfo.finishBlockLength;
            }
            if (downloaded != info.totalLength) {
                engine.initBlocksChanged(info, 2, true);
                blockInfos = info.blockInfos;
                DownloadUtils.deleteDownloadFilesFirstBlock(info);
            }
        }
        // If the first block's file exists, its length must equal the whole totalLength; otherwise
        // the file is deleted and the blocks are rebuilt.
        if (!blockInfos.isEmpty()) {
            File file = new File(blockInfos.get(0).blockPath);
            if (file.exists() && file.length() != info.totalLength) {
                DownloadUtils.deleteDownloadFilesFirstBlock(info);
                engine.initBlocksChanged(info, 2, true);
                blockInfos = info.blockInfos;
            }
        }
        info.fileMode = DownloadHelper.getFileMode();
        info.forceDownload = false;
        info.status = 2;
        // Marks the task as laid out by this path; addTask's mode selection and the -2 and -5
        // branches of handleMessage check this value.
        info.downloaderVersion = 1;
        listener.onDownloadPaused(info);
        int count = blockInfos.size();
        long averageBlockLength = info.totalLength / count;
        info.averageBlockLength = averageBlockLength;
        ArrayList<BlockDownloadTask> runnables = new ArrayList<>(count);
        for (BlockInfo blockInfo : blockInfos) {
            blockInfo.urls = info.urls;
            blockInfo.pkgName = info.pkgName;
            blockInfo.type = info.type;
            blockInfo.blockFile = new File(blockInfo.blockPath);
            int position = blockInfo.position;
            // position is 1-based; the int times long product is computed in long.
            long startRange = (position - 1) * averageBlockLength;
            long endRange = position * averageBlockLength;
            if (position == count) {
                endRange = info.totalLength;
            }
            // startRange skips the bytes already stored for the block, while finishBlockLength is
            // the block's full planned size, not what remains.
            blockInfo.startRange = startRange + blockInfo.currentBlockLength;
            blockInfo.endRange = endRange - 1;
            blockInfo.finishBlockLength = endRange - startRange;
            // A complete block sends -5 so the completion check still runs even when no runnable
            // is started for it.
            if (blockInfo.currentBlockLength == blockInfo.finishBlockLength) {
                DownloadUtils.sendHandlerMessage(this, -5, 0, blockInfo.pkgName);
            } else {
                runnables.add(new ResumableBlockTask(context, this, blockInfo, info));
            }
        }
        // An existing state is reused so resumePending, notified and lastUpdateTime carry over;
        // only cancelled is reset, so the task's messages are handled again.
        TaskState2 state = taskStates.get(info.pkgName);
        if (state == null) {
            state = new TaskState2();
        }
        state.cancelled = false;
        taskStates.put(info.pkgName, state);
        // Registered before any runnable is submitted, because handleMessage drops messages for a
        // task missing from either map.
        runningTasks.put(info, runnables);
        for (BlockDownloadTask runnable : runnables) {
            downloadExecutor.submit(runnable);
        }
    }

    /**
     * Binding to the main looper makes handleMessage run on the main thread, whatever thread the
     * block runnables send from. The listener must be a DownloadService, since it is cast to one
     * for the context.
     */
    public DownloadManager(DownloadStatusListener listener, DownloadSnapShot engine) {
        super(Looper.getMainLooper());
        this.engine = engine;
        this.blockCount = engine.blockCount;
        FreeDataHelper.RemoteDownloadConfig.getMaxRequestNumber();
        this.context = (DownloadService) listener;
        this.listener = listener;
        downloadExecutor = Executors.newFixedThreadPool(DownloadHelper.getThreadNum(), new GifThreadFactory("multi-download"));
        fileCheckExecutor = Executors.newSingleThreadExecutor(new GifThreadFactory("file-check"));
    }

    /**
     * Starts downloading the blocks of the given task.
     */
    public void addTask(DownloadInfo info) {
        // Rejecting a zero totalLength also keeps the percent division in the -2 handler from
        // dividing by zero; a task already in runningTasks is not added twice.
        if (info == null || info.totalLength == 0 || runningTasks.get(info) != null) {
            return;
        }
        // Without record mode, the global downloader version alone chooses the path. With it, a
        // task keeps the layout its partial data was written in. For example, global 1 with a task
        // at version 0 that has 500 bytes done stays on the legacy path, while the same task with
        // no progress moves to the multi path. Global 0 with a version-1 task that has progress
        // stays on the multi path.
        int downloaderVersion = DownloadHelper.getDownloaderVersion();
        boolean multiDownloader;
        if (!DownloadHelper.isRecordModeEnabled()) {
            multiDownloader = downloaderVersion > 0;
        } else {
            boolean past = info.currentLength > 0;
            multiDownloader = (downloaderVersion >= 1 && info.downloaderVersion == 0 && !past) ||
                    (downloaderVersion >= 1 && info.downloaderVersion >= 1) ||
                    (downloaderVersion == 0 && info.downloaderVersion >= 1 && past);
        }
        if (multiDownloader) {
            resumeTask(info);
            return;
        }
        // Moving a task from the multi layout back to legacy drops its first-block file and
        // rebuilds the blocks for version 0.
        if (info.downloaderVersion > 0) {
            DownloadUtils.deleteDownloadFilesFirstBlock(info);
            info.downloaderVersion = 0;
            engine.initBlocks(info, info.type, true);
        }
        info.fileMode = DownloadHelper.getFileMode();
        info.status = 2;
        listener.onDownloadPaused(info);
        List<BlockInfo> blockInfos = info.blockInfos;
        int count = blockInfos.size();
        long totalLength = info.totalLength;
        long previousBlockLength = info.averageBlockLength;
        long averageBlockLength;
        // Block size is rounded up so the blocks cover the whole file; 1000 bytes over 3 blocks
        // gives 334. Needs a non-empty block list, since count is a divisor.
        if (totalLength % count == 0) {
            averageBlockLength = totalLength / count;
        } else {
            averageBlockLength = totalLength / count + 1;
        }
        // A different stored block size means the existing block files were cut at other
        // boundaries, so they are all deleted.
        if (previousBlockLength != 0 && previousBlockLength != averageBlockLength) {
            DownloadUtils.deleteDownloadFiles(info);
        }
        if (info.forceDownload) {
            DownloadUtils.deleteDownloadFiles(info);
            info.forceDownload = false;
        }
        info.averageBlockLength = averageBlockLength;
        ArrayList<BlockDownloadTask> runnables = new ArrayList<>(blockCount);
        for (BlockInfo blockInfo : blockInfos) {
            blockInfo.urls = info.urls;
            blockInfo.pkgName = info.pkgName;
            blockInfo.type = info.type;
            // On failure, prepareBlockFile has already sent a 10 message, and addTask stops
            // without registering or submitting anything.
            File file = prepareBlockFile(info, blockInfo);
            if (file != null) {
                blockInfo.blockFile = file;
                // Legacy blocks resume from the file's on-disk length, unlike resumeTask, which
                // uses the stored currentBlockLength.
                blockInfo.currentBlockLength = file.length();
                int position = blockInfo.position;
                long startRange = (position - 1) * averageBlockLength;
                long endRange = position * averageBlockLength - 1;
                if (blockInfo.currentBlockLength != 0) {
                    startRange += blockInfo.currentBlockLength;
                }
                blockInfo.finishBlockLength = averageBlockLength;
                // Only the last block can run past the end. With 334-byte blocks over 1000 bytes,
                // block 3 starts at 668, its end 1001 is clamped to 999, and finishBlockLength
                // becomes 332.
                if (endRange >= info.totalLength) { // for last block
                    blockInfo.finishBlockLength = info.totalLength - (position - 1) * averageBlockLength;
                    endRange = info.totalLength - 1;
                }
                blockInfo.startRange = startRange;
                blockInfo.endRange = endRange;
                // A block whose file already holds its full length sends -5 instead of being
                // downloaded.
                if (file.length() == blockInfo.finishBlockLength) {
                    DownloadUtils.sendHandlerMessage(this, -5, 0, blockInfo.pkgName);
                } else {
                    BlockDownloadTask task = new BlockDownloadTask(context, this, blockInfo);
                    runnables.add(task);
                }
            } else {
                return;
            }
        }
        // Same state reuse and registration order as in resumeTask.
        TaskState2 state = taskStates.get(info.pkgName);
        if (state == null) {
            state = new TaskState2();
        }
        state.cancelled = false;
        taskStates.put(info.pkgName, state);
        runningTasks.put(info, runnables);
        for (BlockDownloadTask runnable : runnables) {
            downloadExecutor.submit(runnable);
        }
        BLog.d("DownloadManager", "add new task : " + info.pkgName);
    }

    /**
     * Creates the block file and its parent directories; returns null if that fails, after sending
     * a 10 message with code 201 for the package.
     */
    private File prepareBlockFile(DownloadInfo info, BlockInfo blockInfo) {
        File file = new File(blockInfo.blockPath);
        try {
            DownloadUtils.createFileWithParents(file);
        } catch (IOException e) {
            DownloadUtils.sendHandlerMessage(this, 10, 201, info.pkgName);
            file = null;
        }
        return file;
    }

    /**
     * Pausing only asks each runnable to cancel; the task stays in runningTasks until the -4
     * handler sees every runnable cancelled and removes it. A task with nothing registered is
     * reported with status 6 at once.
     */
    public void pauseTask(DownloadInfo info) {
        if (info == null || info.pkgName == null) {
            return;
        }
        ArrayList<BlockDownloadTask> runnables = runningTasks.get(info);
        if (runnables != null) {
            for (BlockDownloadTask runnable : runnables) {
                runnable.cancel();
            }
            TaskState2 pausedState = taskStates.get(info.pkgName);
            if (pausedState != null) {
                // Clearing resumePending makes an explicit pause win over a resume queued earlier
                // by resumeAll.
                pausedState.resumePending = false;
            }
            runningTasks.put(info, runnables);
            BLog.d("DownloadManager", "pause task : " + info.pkgName);
        } else {
            info.status = 6;
            listener.onDownloadPaused(info);
        }
    }

    /**
     * runningTasks is a ConcurrentHashMap, so the puts from pauseTask and addTask during iteration
     * do not throw. The iterator is weakly consistent and created before tasks are re-added, so it
     * may or may not visit the new entries.
     */
    public synchronized void onNetworkStateChanged(int networkType) {
        Iterator<Map.Entry<DownloadInfo, ArrayList<BlockDownloadTask>>> iterator = runningTasks.entrySet().iterator();
        switch (networkType) {
            case 0:
                // In case 0, queued tasks with netStat 0 are restarted but stay in pausedTasks; a
                // later resumeAll calls addTask again, which returns early while they are still
                // registered.
                for (DownloadInfo downloadInfo : pausedTasks) {
                    if (downloadInfo.netStat == 0) {
                        addTask(downloadInfo);
                    }
                }
                while (iterator.hasNext()) {
                    DownloadInfo downloadInfo = iterator.next().getKey();
                    // netStat 1 tasks are paused, and queued only when free data is unavailable;
                    // netStat 0 tasks are paused, but not queued, when free data is available.
                    if (downloadInfo.netStat == 1) {
                        pauseTask(downloadInfo);
                        if (!FreeDataHelper.isFreeDataAvailable(context)) {
                            pausedTasks.add(downloadInfo);
                        }
                    } else if (downloadInfo.netStat == 0) {
                        if (FreeDataHelper.isFreeDataAvailable(context)) {
                            pauseTask(downloadInfo);
                        }
                    }
                }
                break;
            case 1:
                // Case 1 restarts every queued task, then pauses every registered one if free data
                // is available, without queuing them again.
                resumeAll();
                while (iterator.hasNext()) {
                    DownloadInfo downloadInfo = iterator.next().getKey();
                    if (FreeDataHelper.isFreeDataAvailable(context)) {
                        pauseTask(downloadInfo);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Each running task is cancelled and, only when free data is unavailable, queued for
     * resumeAll; the log line is written once per task.
     */
    public void pauseAll() {
        for (DownloadInfo downloadInfo : runningTasks.keySet()) {
            pauseTask(downloadInfo);
            if (!FreeDataHelper.isFreeDataAvailable(context)) {
                pausedTasks.add(downloadInfo);
            }
            BLog.d("DownloadManager", "pause all working task");

        }
    }

    /**
     * A task whose first runnable is still cancelled while it is still registered gets
     * resumePending instead of a second addTask, which would return early because the entry still
     * exists. The queue is emptied after the loop.
     */
    public void resumeAll() {
        for (DownloadInfo downloadInfo : pausedTasks) {
            ArrayList<BlockDownloadTask> runnables = runningTasks.get(downloadInfo);
            TaskState2 state = taskStates.get(downloadInfo.pkgName);
            if (runnables != null && state != null && !runnables.isEmpty() && runnables.get(0).isCancelled()) {
                // Still winding down; it is added again once its cancellation is handled.
                state.resumePending = true;
            } else {
                addTask(downloadInfo);
            }
        }
        pausedTasks.clear();
        BLog.d("DownloadManager", "resume all pause work task");
    }

    /**
     * True from addTask until the task's entry is removed, which includes a paused task that is
     * still winding down.
     */
    public boolean isTaskRunning(DownloadInfo info) {
        return info != null && info.pkgName != null && runningTasks.get(info) != null;
    }

    /**
     * Returns the first registered task whose package name matches; an empty or null name gives
     * null.
     */
    public DownloadInfo findTask(String pkgName) {
        if (!TextUtils.isEmpty(pkgName)) {
            for (DownloadInfo downloadInfo : runningTasks.keySet()) {
                if (TextUtils.equals(downloadInfo.pkgName, pkgName)) {
                    return downloadInfo;
                }
            }
        }
        return null;
    }

    /**
     * Copies the keys into a new list, so later changes to runningTasks don't show in the result.
     */
    public ArrayList<DownloadInfo> getAllTasks() {
        ArrayList<DownloadInfo> futures = new ArrayList<>();
        for (DownloadInfo downloadInfo : runningTasks.keySet()) {
            futures.add(downloadInfo);
        }
        return futures;
    }

    /**
     * With removeState false, the TaskState2 is kept so its flags are reused on the next addTask;
     * the -6 path passes true to drop it.
     */
    public void removeTask(DownloadInfo info, boolean removeState) {
        if (info != null && info.pkgName != null) {
            runningTasks.remove(info);
            if (removeState) {
                taskStates.remove(info.pkgName);
            }
            BLog.d("DownloadManager", "remove task : name is " + info.pkgName);
        }
    }

    /**
     * Sums the full planned length of every block whose runnable isn't finished, plus the whole
     * totalLength of every queued task, then subtracts ignore. For example, two unfinished blocks
     * of 334 and 332 bytes plus one queued 1000-byte task, with ignore 0, give 1666.
     */
    public long getDownloadedBytes(long ignore) {
        long size = 0;
        Iterator<Map.Entry<DownloadInfo, ArrayList<BlockDownloadTask>>> iterator = runningTasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<DownloadInfo, ArrayList<BlockDownloadTask>> next = iterator.next();
            for (BlockDownloadTask runnable : next.getValue()) {
                if (!runnable.isFinished()) {
                    size += runnable.getBlockInfo().finishBlockLength;
                }
            }
        }
        for (DownloadInfo downloadInfo : pausedTasks) {
            size += downloadInfo.totalLength;
        }
        return size - ignore;
    }

    /**
     * True when any registered task has a status other than 11, the value the -5 handler sets once
     * all blocks are complete; an empty map gives false.
     */
    public boolean hasActiveTask() {
        boolean has = false;
        for (Map.Entry<DownloadInfo, ArrayList<BlockDownloadTask>> entry : runningTasks.entrySet()) {
            has = entry.getKey().status != 11 || has;
        }
        return has;
    }

    public void deleteTask(DownloadInfo taskInfo) {
        engine.deleteInfo(taskInfo);
    }

    /**
     * The callback forwards onDownloadRemoved to the listener's onDownloadPaused.
     */
    public void loadTask(String name, int type) {
        engine.fetchInfo(this, name, type, 0, new DownloadInfoCallback() {
            @Override
            public void onDownloadRemoved(DownloadInfo info) {
                DownloadManager.this.listener.onDownloadPaused(info);
            }
        });
    }

    public boolean hasPendingTasks() {
        return !pausedTasks.isEmpty();
    }

    public boolean isIdle() {
        return !hasActiveTask() && !hasPendingTasks();
    }

    /**
     * ExecutorService.shutdown lets submitted runnables and merges finish but rejects new ones.
     * Because the maps are cleared, messages that arrive afterwards find no task, and
     * handleMessage returns before it reaches the nulled listener.
     */
    public void release() {
        downloadExecutor.shutdown();
        fileCheckExecutor.shutdown();
        runningTasks.clear();
        pausedTasks.clear();
        taskStates.clear();
        context = null;
        listener = null;
    }

    @Override
    public void handleMessage(Message msg) {
        String pkgName = (String) msg.obj;
        int errorCode = msg.arg1;
        if (pkgName == null) {
            return;
        }
        DownloadInfo info = null;
        ArrayList<BlockDownloadTask> runnables = null;
        for (DownloadInfo downloadInfo : runningTasks.keySet()) {
            if (TextUtils.equals(downloadInfo.pkgName, pkgName)) {
                info = downloadInfo;
                runnables = runningTasks.get(info);
            }
        }
        TaskState2 taskState = taskStates.get(pkgName);
        if (info == null || taskState == null) {
            return;
        }
        List<BlockInfo> blockInfos = info.blockInfos;
        switch (msg.what) {
            case -1:
                // The -1 report is made once until a later -2 or -4 resets notified, and the info
                // is saved.
                if (!taskState.notified) {
                    taskState.notified = true;
                    info.status = 3;
                    listener.onDownloadPaused(info);
                    taskStates.put(pkgName, taskState);
                    engine.saveInfo(info);
                }
                break;
            case -2:
                if (!taskState.cancelled) {
                    long lastReceivedTimeMillis = taskState.lastUpdateTime;
                    long currentTimeMillis = System.currentTimeMillis();

                    // progress is reported at most once per second
                    if (currentTimeMillis - lastReceivedTimeMillis > 1000) {
                        // Legacy blocks measure progress by file length, multi blocks by
                        // currentBlockLength. For example, totalLength 2000 with 500 bytes done
                        // gives percent 25; if the previous report had 300 bytes, speed is 200,
                        // the bytes gained since that report.
                        long curProgressLength = 0;
                        if (blockInfos != null) {
                            for (BlockInfo blockInfo : blockInfos) {
                                if (info.downloaderVersion <= 0) {
                                    curProgressLength += blockInfo.blockFile.length();
                                } else {
                                    curProgressLength += blockInfo.currentBlockLength;
                                }
                            }
                        }
                        // The multiplication by 100 happens in long before the int cast.
                        info.percent = (int) (curProgressLength * 100 / info.totalLength);
                        info.speed = curProgressLength - info.currentLength;
                        info.currentLength = curProgressLength;
                        info.status = 4;
                        listener.onDownloadStopped(info);
                        taskState.lastUpdateTime = currentTimeMillis;
                        taskState.notified = false;
                        taskStates.put(pkgName, taskState);
                    }
                }
                break;
            case -3:
                if (!taskState.cancelled) {
                    info.status = 5;
                    listener.onDownloadPaused(info);
                    if (!taskState.waiting) {
                        taskState.waiting = true;
                        taskStates.put(pkgName, taskState);
                    }
                }
                break;
            case -4:
                // -4 acts only when every runnable reports cancelled, so the final state is set
                // once, after the last block stops; an empty runnable list counts as all
                // cancelled.
                if (!taskState.cancelled && runnables != null) {
                    boolean allCancelled = true;
                    for (BlockDownloadTask runnable : runnables) {
                        allCancelled = runnable.isCancelled() && allCancelled;
                    }
                    if (allCancelled) {
                        // The first block's HTTP code and report URL are copied to the task.
                        if (info.blockInfos != null && info.blockInfos.get(0) != null) {
                            info.httpCode = info.blockInfos.get(0).httpCode;
                            info.reportUrl = info.blockInfos.get(0).reportUrl;
                        }
                        info.speed = 0;
                        info.status = 6;
                        taskState.notified = false;
                        listener.onDownloadPaused(info);
                        engine.saveInfo(info);
                        taskStates.put(pkgName, taskState);
                        // The entry is removed before the pending resume, because addTask returns
                        // early for a task that is still in runningTasks.
                        removeTask(info, false);
                        if (taskState.resumePending) {
                            taskState.resumePending = false;
                            addTask(info);
                        }
                    }
                }
                break;
            case -5:
                // Setup also sends -5 for each block that is already complete, so completion is
                // decided by recounting all blocks.
                if (!taskState.cancelled) {
                    int completed = 0;
                    for (BlockInfo blockInfo : blockInfos) {
                        if (info.downloaderVersion >= 1) {
                            if (blockInfo.currentBlockLength == blockInfo.finishBlockLength) {
                                completed += 1;
                            }
                        } else {
                            File blockFile = new File(blockInfo.blockPath);
                            if (blockFile.length() == blockInfo.finishBlockLength) {
                                completed += 1;
                            }
                        }
                    }
                    // The status check keeps repeated -5 messages from queuing a second merge.
                    if (completed == blockInfos.size() && info.status != 11) {
                        info.percent = 100;
                        info.status = 11;
                        listener.onDownloadPaused(info);
                        engine.saveInfo(info);
                        // The merge task chosen follows the layout the task was added with.
                        if (info.downloaderVersion >= 1) {
                            SingleBlockMergeTask resumeMergeTask = new SingleBlockMergeTask(this, info);
                            fileCheckExecutor.submit(resumeMergeTask);
                        } else {
                            FileMergeTask2 task = new FileMergeTask2(this, info);
                            fileCheckExecutor.submit(task);
                        }
                    }
                }
                break;
            case -6:
                // -6 is handled even after -7 has set cancelled, and it removes the task together
                // with its state.
                if (info.blockInfos != null && info.blockInfos.get(0) != null) {
                    info.httpCode = info.blockInfos.get(0).httpCode;
                    info.reportUrl = info.blockInfos.get(0).reportUrl;
                }
                info.status = 7;
                listener.onDownloadPaused(info);
                removeTask(info, true);
                break;
            case -7:
                // Only the first -7 runs the error path; setting cancelled also silences the
                // task's later progress, waiting, cancel and completion messages.
                if (!taskState.cancelled) {
                    taskState.cancelled = true;
                    onTaskError(info, errorCode);
                }
                break;
            case 10:
                // 10 comes from prepareBlockFile and is not gated on cancelled.
                onTaskError(info, errorCode);
                break;
            default:
                break;
        }
    }

    /**
     * Collects per-block diagnostics into info, marks status 10, reports failure, stops and
     * unregisters the task, shows a toast, deletes files for storage errors, and saves the info.
     */
    private void onTaskError(DownloadInfo info, int errorCode) {
        info.errorCode = errorCode;
        if (info.blockInfos != null && info.blockInfos.get(0) != null) {
            // Each block adds its errorMsg and a slash when it has one, then
            // reportErrorLength/finishBlockLength, with blocks joined by commas. For example, a
            // first block with message x and 12 of 334, and a second with no message and 0 of 332,
            // give x/12/334,0/332.
            StringBuilder erroMsg = new StringBuilder();
            StringBuilder reportUrl = new StringBuilder();
            for (int i = 0;i<info.blockInfos.size();i++) {
                BlockInfo blockInfo = info.blockInfos.get(i);
				if (!TextUtils.isEmpty(blockInfo.errorMsg)) {
                    erroMsg.append(blockInfo.errorMsg);
                    erroMsg.append("/");
                }
                erroMsg.append(blockInfo.reportErrorLength);
                erroMsg.append("/");
                erroMsg.append(blockInfo.finishBlockLength);

                reportUrl.append(blockInfo.reportUrl);
                if (i < info.blockInfos.size() - 1) {
                    erroMsg.append(",");
                    reportUrl.append(",");
                }
            }
            info.httpCode = info.blockInfos.get(0).httpCode;
            info.reportUrl = reportUrl.toString();
            info.reportErrorLengthInfo = erroMsg.toString();
			// A message already on info is kept; the block summary is used only when it is empty.
			if (TextUtils.isEmpty(info.errorMsg)) {
                info.errorMsg = info.reportErrorLengthInfo;
            }
        }
        info.status = 10;
        listener.onDownloadFailed(info);
        // pauseTask must run before removeTask: it needs the runningTasks entry to cancel the
        // runnables, and without one it would set status 6 over the 10 just reported.
        pauseTask(info);
        removeTask(info, false);
        String errorMsg = DownloadErrorMessages.getErrorMessage(AppHolder.getApplication(), info, false);
        ToastUtils.showShort(AppHolder.getApplication(), errorMsg);
        if (DownloadErrorMessages.isStorageError(info.errorCode)) {
            DownloadUtils.deleteDownloadFilesAsync(info);
        }
        engine.saveInfo(info);
    }
}
