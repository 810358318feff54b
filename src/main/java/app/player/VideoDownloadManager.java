package app.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntry;
import com.bilibili.videodownloader.model.VideoDownloadEntryFactory;
import com.bilibili.videodownloader.model.VideoDownloadSeasonEpEntry;
import com.bilibili.videodownloader.model.progress.VideoDownloadProgress;
import com.bilibili.videodownloader.service.VideoDownloadService;
import com.bilibili.videodownloader.utils.EntryChecker;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionException;

public class VideoDownloadManager extends Handler {
    private static final String TAG = "VideoDownloadManager";

    /**
     * 20 * 60 * 1000 = 1,200,000 ms. A load older than this is treated as stale by
     * shouldForceLoad.
     */
    private static final int EXPIRED_TIME_MS = 20 * 60 * 1000; // 20分钟
    private static final int AUTO_CLEAN_DELAY_MS = 1000; // 1s后进行一次自动清理
    /**
     * 30 * 10 * 1000 = 300,000 ms, which is 5 minutes, matching the note.
     */
    private static final int AUTO_QUIT_CLEANER_DELAY_MS = 30 * 10 * 1000; // 5分钟后退出自动清理线程

    private static final int MSG_CLEAR_RECYCLED_TASKS = 10020;
    private static final int MSG_QUIT_CLEANER = 100001;

    /**
     * The application context, not the service, is kept for the manager's whole life.
     */
    private Context mContext;
    private long mLastLoadTime;
    public final LinkedCache<String, VideoDownloadTask> tasks = new LinkedCache<>();
    public final LinkedCache<String, VideoDownloadEntry> completedEntries = new LinkedCache<>();
    public final LinkedCache<String, VideoDownloadTask> recycledTasks = new LinkedCache<>();

    private TaskExecutor2 executor = new TaskExecutor2();

    /**
     * Volatile because it is set from the async scan callback and read through isInitialized.
     */
    private volatile boolean initialized;
    /**
     * Once set by release, handleMessage drops every queued message and handles none.
     */
    private boolean closing;

    @Nullable private Listener<VideoDownloadEntry> listener;
    @Nullable private DownloadLoader loader;
    @Nullable private DownloadCleaner cleaner;

    /**
     * The handler runs on the service's worker looper, so every handleMessage call happens on that
     * thread.
     */
    public VideoDownloadManager(VideoDownloadService service) {
        super(service.getWorkerLooper());
        mContext = service.getApplicationContext();
        listener = service;
    }

    public final boolean isInitialized() {
        return initialized;
    }

    public boolean shouldForceLoad() {
        // mLastLoadTime starts at 0. A fresh manager is therefore treated as expired only once the
        // device has been up more than 20 minutes, but an empty task map forces a load anyway.
        boolean isExpired = (mLastLoadTime + EXPIRED_TIME_MS) < SystemClock.elapsedRealtime();
        return tasks.size() == 0 || isExpired;
    }

    public final void loadIfNeeded() {
        if (shouldForceLoad()) {
            DownloadLog.warn(TAG, "manager passive force to load tasks");
            loadAllTasks();
        }
    }

    /**
     * Completed entries are rebuilt from disk, but tasks are not cleared. Loaded entries are
     * matched by id against existing tasks. The count notification fires even when nothing was
     * loaded.
     */
    public final void loadAllTasks() {
        ArrayList<VideoDownloadEntry> entries = VideoDownloadEntryFactory.loadAllEntries(mContext);
        mLastLoadTime = SystemClock.elapsedRealtime();
        completedEntries.clear();
        if (entries != null && !entries.isEmpty()) {
            addLoadedEntries(entries);
        }
        notifyCountChanged();
    }

    private void loadTasksByAvid(long avid) {
        // An avid of 0 is skipped entirely, with no load and no notification.
        if (avid != 0) {
            DownloadLog.warn(TAG, "manager force to load tasks by avid");
            ArrayList<VideoDownloadEntry> entries = VideoDownloadEntryFactory.loadAvEntries(
                    mContext, avid);
            if (entries != null) {
                addLoadedEntries(entries);
            }
            notifyCountChanged();
        }
    }

    private void loadTasksBySeasonId(String seasonId) {
        // A null seasonId is skipped entirely, with no load and no notification.
        if (seasonId != null) {
            DownloadLog.warn(TAG, "manager force to load tasks by season id");
            ArrayList<VideoDownloadEntry> entries = VideoDownloadEntryFactory.loadSeasonEntries(
                    mContext, seasonId);
            if (entries != null) {
                addLoadedEntries(entries);
            }
            notifyCountChanged();
        }
    }

    /**
     * Invalid entries are ignored. A known id either refreshes a pending task, is marked
     * completed, or is only logged. An unknown id becomes a task without writing to disk.
     */
    private void addLoadedEntries(@NonNull ArrayList<VideoDownloadEntry> entries) {
        if (entries.isEmpty()) {
            return;
        }
        for (VideoDownloadEntry entry : entries) {
            if (!entry.isValid()) {
                continue;
            }
            VideoDownloadTask cachedTask = tasks.get(entry.getEntryId());
            if (cachedTask != null) {
                if (cachedTask.isPendingDownload()) {
                    DownloadLog.infoFormat(TAG, "manager duplicated entry: %s", entry.describe());
                    cachedTask.updateEntry(entry);
                } else if (!cachedTask.isSeparated() && entry.isFinished()) {
                    // 重复任务，而且已经下载完成
                    completedEntries.put(entry.getEntryId(), cachedTask.getEntry());
                    DownloadLog.infoFormat(TAG, "manager completed entry: %s", entry.describe());
                } else {
                    // 重复任务，但是不是可下载状态，也没下载完成
                    DownloadLog.warnFormat(TAG, "manager unexpected entry: %d, oladtask: %d, %s",
                            entry.getState(), cachedTask.getEntry().getState(), entry.describe());
                }
            } else {
                // 未出现过的任务。
                createTask(entry, false);
            }
        }
    }

    /**
     * Loads on a background runner. The task count is published and initialized is set before the
     * caller's handler gets message 1001, so the receiver already sees isInitialized() as true.
     */
    public final void initLoadTasks(final Handler handler) {
        AsyncRunner.create(new Callable<List<VideoDownloadEntry>>() {
            @Override
            public List<VideoDownloadEntry> call() throws Exception {
                return VideoDownloadEntryFactory.loadAllEntries(mContext);
            }
        }).scanAsync(new AsyncRunner.Callback() {
            @Override
            public void onScanned(List<VideoDownloadEntry> entries) {
                mLastLoadTime = SystemClock.elapsedRealtime();
                if (entries != null && !entries.isEmpty()) {
                    DownloadLog.infoFormat(TAG, "manager init size: %d", entries.size());
                    for (VideoDownloadEntry entry : entries) {
                        // createTask skips invalid entries itself, so no check is needed here.
                        VideoDownloadManager.this.createTask(entry, false);
                    }
                }
                notifyCountChanged();
                initialized = true;
                handler.sendEmptyMessage(1001);
            }
        });
    }

    public void onDownloadProgress(@NonNull ArrayList<VideoDownloadProgress> results) {
        // At most one notification update per batch, however many results completed.
        for (VideoDownloadProgress result : results) {
            if (result.isCompleted()) {
                notifyCountChanged(); // update notification
                break;
            }
        }
    }

    private void notifyCountChanged() {
        DownloadDispatcher.updateNotification(mContext, tasks.size(), completedEntries.size());
    }

    /**
     * 取消所有未启动的下载任务加载，同时关闭manager。
     */
    public void release() {
        DownloadLog.info(TAG, "manager is close");
        // Set first, so messages already queued are discarded instead of reaching a cleared
        // listener.
        closing = true;
        listener = null;
        // After shutdown, further submits throw RejectedExecutionException, which launchTask
        // handles.
        executor.shutdown();
        if (cleaner != null) {
            cleaner.quit();
        }
        for (int i = 0; i < tasks.size(); i++) {
            VideoDownloadTask task = tasks.valueAt(i);
            // Only tasks absent from completedEntries get their status changed.
            final int key = completedEntries.indexOf(tasks.keyAt(i));
            if (key < 0) {
                task.setStatus(512);
            }
        }
        if (loader != null) {
            loader.stop();
        }
    }

    /**
     * Ignored while a loader exists and has not finished.
     */
    public final void startTasks(String[] taskIds, int downloadFrom) {
        // 只有在任务未启动或者所有任务都已经完成，才能开始加载所有任务
        if (loader == null || loader.isFinished()) {
            // 现有下载任务不属于本次批量下载任务，需要将上次未看完的任务结束掉
            if (loader != null) {
                // The previous batch's entries are paused before the loader is replaced.
                pauseTasks(loader.getEntryNames());
            }
            // 建立新的loader，并添加所有任务
            String networkName = DownloadDispatcher.getNetworkName(mContext);
            ArrayList<VideoDownloadTask> enqueueTasks = new ArrayList<>();
            for (String taskId : taskIds) {
                VideoDownloadTask cached = tasks.get(taskId);
                // Only ids that have a task, appear in completedEntries and report isCancelled are
                // enqueued. Others are silently dropped.
                if (cached != null && completedEntries.containsKey(taskId) &&
                        cached.isCancelled()) {
                    cached.setStatus(1);
                    // The speed field carries downloadFrom here.
                    cached.getEntry().speed = downloadFrom;
                    cached.getEntry().extraInfo = networkName;
                    enqueueTasks.add(cached);

                    // Tasks whose files fail EntryChecker are marked stopped and pushed to the
                    // listener as progress right away.
                    if (!EntryChecker.isTaskFinished(mContext, cached.getEntry(), cached.getDirInfo())) {
                        cached.setStopped(true);
                        cached.getEntry().dirty = false;
                        if (listener != null) {
                            listener.onEntryProgress(cached.getEntry());
                        }
                    }
                }
            }
            // A new loader is started even when no id qualified and enqueueTasks is empty.
            loader = new DownloadLoader(mContext, this);
            loader.setEntries(enqueueTasks);
            loader.start();
        }
    }

    public final void pauseTasks(String[] taskIds) {
        // 结束所有从属于该集任务的子任务的运行
        for (String id : taskIds) {
            VideoDownloadTask task = tasks.get(id);
            if (task != null) {
                task.restoreStatus();
            }
        }
        // Always cleared, so the next startTasks builds a fresh loader.
        loader = null;
    }

    /**
     * 检查本地文件，移除文件不可用的任务。
     */
    public final void removeMissingTasks() {
        // Copied because removeTaskOnDirChanged removes from tasks during the loop.
        ArrayList<VideoDownloadTask> allTasks = new ArrayList<>(tasks.values());
        for (VideoDownloadTask task : allTasks) {
            VideoDownloadEntry entry = task.getEntry();
            // Any task whose localPath is not on primary storage is dropped from both maps.
            if (!StorageFile.isPrimaryStorage(mContext, entry.localPath)) {
                completedEntries.remove(task.getEntryKey());
                removeTaskOnDirChanged(entry);
            }
        }
    }

    /**
     * A new valid entry is created and written. A known completed entry is rewritten with state
     * 512 and leaves completedEntries only if the write succeeds. A known unfinished entry is only
     * re-notified.
     */
    public final void recordTask(VideoDownloadEntry entry) {
        if (entry.isValid()) {
            String entryKey = entry.getEntryId();
            VideoDownloadTask task = tasks.get(entryKey);
            if (task == null) {
                // 增加新的下载任务，需要写磁盘
                task = createTask(entry, true);
                DownloadLog.infoFormat(TAG, "manager record new task : %s", entry.describe());
            } else if (completedEntries.containsKey(entryKey)) {
                VideoDownloadEntry taskEntry = task.getEntry();
                int currentState = taskEntry.getState();
                taskEntry.setState(512);
                boolean written = task.saveEntry(true);
                if (written) {
                    task.setStopped(true);
                    completedEntries.remove(entryKey);
                    DownloadLog.infoFormat(TAG, "manager record completed task : %s",
                            taskEntry.describe());
                } else {
                    // On a failed write the task's status goes back to the state read before the
                    // change.
                    task.setStatus(currentState);
                }
            }
            // Null when createTask failed to write the new entry, in which case nothing is
            // notified.
            if (task != null) {
                notifyEntryChanged(task.getEntry());
            }
        }
    }

    public final void resumeEntry(VideoDownloadEntry entry) {
        // Recycled tasks are flushed before resuming, as in the other launch paths.
        clearRecycledTasks();
        if (entry.isValid()) {
            String entryKey = entry.getEntryId();
            VideoDownloadEntry completed = completedEntries.get(entryKey);
            if (completed != null) {
                // A completed entry is only reported as progress, never relaunched.
                if (listener != null) {
                    listener.onEntryProgress(completed);
                }
            } else {
                VideoDownloadTask task = tasks.get(entryKey);
                if (task == null) {
                    task = createTask(entry, true);
                    // Runs only for an entry the manager did not already hold.
                    DownloadDispatcher.deleteEntry(mContext, entry);
                }
                if (task != null && task.isPendingDownload()) {
                    // 从外部进入时，要记录下网络状态，并且默认就是需要马上启动该任务的
                    task.getEntry().extraInfo = DownloadDispatcher.getNetworkName(mContext);
                    launchTask(task);
                    notifyCountChanged();
                }
            }
        }
    }

    public final void stopTaskById(String taskId) {
        stopTask(taskId, false);
    }

    public final void pauseActiveTasks(String[] taskIds) {
        for (String taskId : taskIds) {
            stopTask(taskId, true);
        }
        clearRecycledTasks();
    }

    /**
     * Order matters: launching stops at the first completed id, so ids after it are not started
     * even if pending.
     */
    public final void launchTasks(String[] taskIds, int downloadFrom) {
        String networkName = DownloadDispatcher.getNetworkName(mContext);
        clearRecycledTasks();
        for (String taskId : taskIds) {
            // 遇到已经下载完成的任务时停止启动
            if (completedEntries.get(taskId) != null) {
                break;
            }
            VideoDownloadTask task = tasks.get(taskId);
            if (task != null && task.isPendingDownload()) {
                task.getEntry().extraInfo = networkName;
                task.getEntry().speed = downloadFrom;
                launchTask(task);
            }
        }
    }

    /**
     * 启动所有可下载的任务。
     */
    public final void startAllTasks(int downloadFrom) {
        // 记录当前网络状态
        String networkName = DownloadDispatcher.getNetworkName(mContext);
        // 根据分集进行排序
        LinkedList<VideoDownloadTask> sortedTasks = DownloadGrouper.groupEntries(tasks, completedEntries,
                DownloadFacade.getGroupClass());
        // 遍历任务，进行下载
        VideoDownloadTask task;
        while ((task = sortedTasks.pollFirst()) != null) {
            if (task.isPendingDownload()) {
                // 记录下当前网络状态
                task.getEntry().extraInfo = networkName;
                task.getEntry().speed = downloadFrom;
                launchTask(task);
            }
        }
        // 统计完成个数
        notifyCountChanged();
    }

    /**
     * The task leaves both maps before its status changes. It always ends with status 1024 and a
     * change notification.
     */
    public final void removeTaskOnDirChanged(VideoDownloadEntry entry) {
        int index = tasks.indexOf(entry.getEntryId());
        if (index >= 0) {
            VideoDownloadTask task = tasks.valueAt(index);

            tasks.removeAt(index);
            completedEntries.remove(entry.getEntryId());

            // 从队列中移除任务，正在下载的任务也需要停止
            if (task.isStopped() || task.isFinal()) {
                task.setStatus(32);
            } else if (task.isPaused() && task.future instanceof Runnable) {
                if (executor.remove((Runnable) task.future)) {
                    task.future.cancel(true);
                }
            }
            task.setStatus(1024);
            notifyEntryChanged(task.getEntry());

            DownloadLog.infoFormat(TAG, "manager remove task by dir changed: %s", entry.describe());
        }
    }

    /**
     * 开始任务。
     *
     * @param taskId 任务的唯一id。
     * @param downloadFrom 下载来源。
     */
    public final void startTask(String taskId, int downloadFrom) {
        clearRecycledTasks();
        // 该任务已经下载完成，不需要启动
        VideoDownloadEntry downloaded = completedEntries.get(taskId);
        if (downloaded == null) {
            VideoDownloadTask cached = tasks.get(taskId);
            // 如果任务已经存在且可下载，则启动该任务
            if (cached != null && cached.isPendingDownload()) {
                // 从外部进入时，要记录下网络状态和下载来源
                cached.getEntry().extraInfo = DownloadDispatcher.getNetworkName(mContext);
                cached.getEntry().speed = downloadFrom;
                launchTask(cached);
            }
        }
    }

    /**
     * Does nothing when every task is complete, including when there are no tasks.
     */
    public final void pauseAllTasks() {
        if (!allTasksFinished()) {
            for (int i = 0; i < tasks.size(); i++) {
                VideoDownloadTask task = tasks.valueAt(i);
                if (task.isStopped() || task.isPaused() || task.isFinal()) {
                    stopTaskInstance(task, false);
                }
            }
        }
    }

    /**
     * Every task is recycled, then the downloadable ones are handed to the cleaner at once.
     */
    public final void stopAllTasks() {
        // 停止所有的任务
        for (int i = 0; i < tasks.size(); i++) {
            stopTaskInstance(tasks.valueAt(i), true);
        }
        clearRecycledTasks();
    }

    @Nullable
    private VideoDownloadTask createTask(VideoDownloadEntry entry, boolean writing) {
        VideoDownloadTask task = null;
        if (entry.isValid()) {
            task = new VideoDownloadTask(mContext, this, entry);
            tasks.put(entry.getEntryId(), task);
            // 如果是完成态的任务，需要保留在已完成列表中；否则删除在里面的标记
            if (entry.isFinished()) {
                completedEntries.put(entry.getEntryId(), task.getEntry());
            } else {
                completedEntries.remove(entry.getEntryId());
            }
            // 任务是否需要写入磁盘
            if (writing) {
                boolean saved = task.saveEntry(true);
                if (saved) {
                    DownloadLog.infoFormat(TAG, "manager save task: %s", entry.describe());
                } else {
                    task = null;
                }
            }
        }
        return task;
    }

    private void launchTask(VideoDownloadTask task) {
        // Only pending tasks are launched. Others are logged and left unchanged.
        if (task.isPendingDownload()) {
            VideoDownloadEntry entry = task.getEntry();
            try {
                // State 304 is set and broadcast before submission. With a null worker nothing is
                // submitted, but the state change stays.
                entry.setState(304);
                notifyEntryChanged(entry);
                DownloadCallable worker = task.getWorker();
                if (worker != null) {
                    task.setStopped(false);
                    task.future = executor.submit(worker);
                }
                DownloadLog.infoFormat(TAG, "manager start task: %s", task.getCachedKey());
            } catch (RejectedExecutionException e) {
                task.setStatus(512);
                notifyEntryChanged(entry);
                DownloadLog.warnFormat(TAG, "manager start task exception: %s", e.toString());
            }
        } else {
            DownloadLog.infoFormat(TAG, "manager can't start task: %s", task.getCachedKey());
        }
    }

    private void stopTask(String taskId, boolean recycle) {
        VideoDownloadTask task = tasks.get(taskId);
        if (task != null) {
            stopTaskInstance(task, recycle);
        }
    }

    /**
     * With recycle, the task is also queued in recycledTasks under its entry key. The cleaner
     * receives it later, from clearRecycledTasks.
     */
    private void stopTaskInstance(VideoDownloadTask task, boolean recycle) {
        // 结束和该任务相关的下载任务
        if (task.isStopped() || task.isFinal()) {
            task.setStatus(32);
        } else if (task.isPaused()) {
            if (task.future instanceof Runnable &&
                    executor.remove((Runnable) task.future)) {
                task.future.cancel(true);
            }
            task.setStatus(512);
        }
        if (recycle) {
            task.setStatus(16);
            task.resumeFromError();
            String taskKey = task.getEntryKey();
            recycledTasks.put(taskKey, task);
        }
        DownloadLog.infoFormat(TAG, "manager stop task: %s", task.getCachedKey());
        notifyEntryChanged(task.getEntry());
    }

    /**
     * Returns a new list on each call, but the entries in it are the live task objects.
     */
    public final ArrayList<? extends VideoDownloadEntry> getAllEntries() {
        // 需要时强制重新加载
        loadIfNeeded();
        // 建立列表
        ArrayList<VideoDownloadEntry> result = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            result.add(tasks.valueAt(i).getEntry());
        }
        return result;
    }

    public final ArrayList<VideoDownloadSeasonEpEntry> getSeasonEntries(String seasonId) {
        // 需要时按season id加载任务
        if (shouldForceLoad()) {
            loadTasksBySeasonId(seasonId);
        }
        // 遍历列表获取对应的所有的season专用的entry列表
        ArrayList<VideoDownloadSeasonEpEntry> result = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            VideoDownloadTask task = tasks.valueAt(i);
            if (task.getEntry() instanceof VideoDownloadSeasonEpEntry &&
                    ((VideoDownloadSeasonEpEntry) task.getEntry())
                            .mSeasonId
                            .equals(seasonId)) {
                result.add(((VideoDownloadSeasonEpEntry) task.getEntry()));
            }
        }
        return result;
    }

    public final ArrayList<VideoDownloadAVPageEntry> getAvPageEntries(long avId) {
        // 需要时按avid加载任务
        if (shouldForceLoad()) {
            loadTasksByAvid(avId);
        }
        // 遍历列表获取对应的所有的av专用的entry列表
        ArrayList<VideoDownloadAVPageEntry> result = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            VideoDownloadTask task = tasks.valueAt(i);
            if (task.getEntry() instanceof VideoDownloadAVPageEntry &&
                    ((VideoDownloadAVPageEntry) task.getEntry()).mAvid == avId) {
                result.add((VideoDownloadAVPageEntry) task.getEntry());
            }
        }
        return result;
    }

    @NonNull
    public final ArrayList<VideoDownloadAVPageEntry> getAvPageEntriesByIds(
            @NonNull ArrayList<Long> avIds) {
        // 需要时按avid加载任务
        if (shouldForceLoad()) {
            for (Long avId : avIds) {
                loadTasksByAvid(avId);
            }
        }
        // 遍历列表获取对应的所有的av专用的entry列表
        ArrayList<VideoDownloadAVPageEntry> result = new ArrayList<>();
        for (int i = 0; i < tasks.size(); i++) {
            VideoDownloadTask task = tasks.valueAt(i);
            if (task.getEntry() instanceof VideoDownloadAVPageEntry) {
                VideoDownloadAVPageEntry entry = (VideoDownloadAVPageEntry) task.getEntry();
                // An id listed twice in avIds adds matching entries twice.
                for (Long avId : avIds) {
                    if (avId == entry.mAvid) {
                        result.add(entry);
                    }
                }
            }
        }
        return result;
    }

    public final void cancelTaskLoader() {
        if (loader != null) {
            loader.sendFinished();
        }
    }

    /**
     * reportFailure runs first, so an errored entry is reported and removed from the dispatcher
     * before listeners hear of it.
     */
    private void notifyEntryChanged(VideoDownloadEntry entry) {
        DownloadLog.info(TAG, "manager notify entry state changed");
        reportFailure(entry, mContext);

        if (entry.isFinished()) {
            // Any finished entry lands in completedEntries here, whichever path reported it.
            completedEntries.put(entry.getEntryId(), entry);
            notifyCountChanged();
        }
        if (listener != null) {
            listener.onEntryUpdated(entry);
        }
        // 如果有需要删除的任务在队列中，则进行删除
        scheduleClearRecycled();

        // 如果没有需要删除的任务，则进行等待退出
        scheduleQuitCleaner();
    }

    private void notifyEntryProgress(String entryKey) {
        DownloadLog.info(TAG, "manager notify entry progress");
        VideoDownloadTask task = tasks.get(entryKey);
        if (task != null && listener != null) {
            listener.onEntryProgress(task.getEntry());
        }
    }

    /**
     * arg1 == 1 from message 10022 means the cleaner deleted the files. Either way the key leaves
     * recycledTasks.
     */
    private void onTaskRecycled(String entryKey, boolean deleted) {
        if (deleted) {
            DownloadLog.infoFormat(TAG, "manager reply recycled tasks: %s", entryKey);
            // 先从下载完成队列中删除
            completedEntries.remove(entryKey);
            // 再从待清理队列之中删除
            recycledTasks.remove(entryKey);
            // 从任务列表中移除该任务并进行广播
            int index = tasks.indexOf(entryKey);
            if (index >= 0) {
                VideoDownloadTask task = tasks.valueAt(index);
                tasks.removeAt(index);
                task.setStatus(1024);
                notifyEntryChanged(task.getEntry());
            } else {
                DownloadLog.warn(TAG,
                        "manager reply invalid recycled tasks: %s", entryKey);
            }
        } else {
            DownloadLog.infoFormat(TAG, "manager reply recycled tasks failed: %s", entryKey);
            // 无论成功或失败，都要移除
            recycledTasks.remove(entryKey);
            int index = tasks.indexOf(entryKey);
            if (index >= 0) {
                VideoDownloadTask task = tasks.valueAt(index);
                // Status is set twice. The first value depends on whether the entry is completed,
                // and 3 is applied after it.
                task.setStatus(task.getEntry().isCompleted() ? 768 : 512);
                task.setStatus(3);
                notifyEntryChanged(task.getEntry());
            }
        }
    }

    private void clearRecycledTasks() {
        // A pending delayed clear is dropped because this call does the work now.
        removeMessages(MSG_CLEAR_RECYCLED_TASKS);
        int size = recycledTasks.size();
        DownloadLog.infoFormat(TAG, "manager notify clear tasks, size: %d", size);
        if (size > 0) {
            // 遍历回收任务队列，从其中清理掉无用的任务记录，然后将其加入到清理线程中
            ArrayList<VideoDownloadTask> removalTasks = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                // Only downloadable tasks go to the cleaner. The rest stay in recycledTasks for a
                // later pass.
                if (recycledTasks.valueAt(i).isDownloadable()) {
                    removalTasks.add(recycledTasks.valueAt(i));
                }
            }
            recycledTasks.removeAll(removalTasks);
            if (removalTasks.size() > 0) {
                DownloadLog.infoFormat(TAG, "manager can clear tasks, size: %d", size);
                // The cleaner thread is created lazily and later retired by quitCleaner.
                if (cleaner == null) {
                    cleaner = new DownloadCleaner(new LinkedBlockingDeque<VideoDownloadTask>());
                    cleaner.start();
                }
                cleaner.enqueue(removalTasks);
            }
        }
    }

    private void quitCleaner() {
        // A busy cleaner is not stopped. The check is retried every 5 minutes.
        if (cleaner != null && cleaner.isIdle()) {
            DownloadLog.info(TAG, "manager quit download cleaner");
            cleaner.quit();
            cleaner = null;
        } else {
            DownloadLog.info(TAG, "manager delay to quit download cleaner for not idle");
            removeMessages(MSG_QUIT_CLEANER);
            sendEmptyMessageDelayed(MSG_QUIT_CLEANER, AUTO_QUIT_CLEANER_DELAY_MS);
        }
    }

    private void scheduleClearRecycled() {
        DownloadLog.info(TAG, "manager prepare to clear recycled tasks");
        // At most one pending clear, fired 1 s after the first request.
        if (!hasMessages(MSG_CLEAR_RECYCLED_TASKS) &&
                recycledTasks.size() > 0) {
            sendEmptyMessageDelayed(MSG_CLEAR_RECYCLED_TASKS,
                    AUTO_CLEAN_DELAY_MS);
        }
    }

    private void scheduleQuitCleaner() {
        // Quitting is scheduled only when nothing is waiting to be recycled and the cleaner is
        // idle.
        if (recycledTasks.size() == 0 &&
                cleaner != null && cleaner.isIdle() &&
                !hasMessages(MSG_QUIT_CLEANER)) {
            sendEmptyMessageDelayed(MSG_QUIT_CLEANER, AUTO_QUIT_CLEANER_DELAY_MS);
            DownloadLog.info(TAG, "manager prepare to quit download cleaner");
        }
    }

    private void notifyEntryPreparing(String entryKey) {
        DownloadLog.info(TAG, "manager notify entry state: preparing");
        VideoDownloadTask task = tasks.get(entryKey);
        if (task != null && task.isPaused()) {
            task.setStatus(64);
            if (listener != null) {
                listener.onEntryUpdated(task.getEntry());
            }
        }
    }

    private void notifyEntryDownloading(String entryKey) {
        DownloadLog.info(TAG, "manager notify entry state : downloading");
        VideoDownloadTask task = tasks.get(entryKey);
        if (task != null && task.isFailed()) {
            task.setStatus(80);
            if (listener != null) {
                listener.onEntryUpdated(task.getEntry());
            }
        }
    }

    private void notifyEntryComplete(String entryKey) {
        DownloadLog.info(TAG, "manager notify entry state: complete");
        VideoDownloadTask task = tasks.get(entryKey);
        if (task != null && (task.isStopped() || task.isFailed())) {
            // Status 768 is set even if saving fails. Only a successful save adds the entry to the
            // dispatcher and completedEntries and marks it dirty.
            task.setStatus(768);
            if (task.saveEntry(false)) {
                DownloadDispatcher.addEntry(mContext, task.getEntry());
                completedEntries.put(entryKey, task.getEntry());
                task.getEntry().dirty = true;
            }

            // 更新通知的完成情况
            notifyCountChanged();

            if (listener != null) {
                listener.onEntryUpdated(task.getEntry());
            }
        }
    }

    private void notifyEntryFinished(String entryKey) {
        DownloadLog.info(TAG, "manager notify entry state : finish");
        VideoDownloadTask task = tasks.get(entryKey);
        if (task != null) {
            int finalState = 512;
            if (task.isSeparated()) {
                // For a separated task the status becomes 512 | 16 = 528.
                finalState |= 16;
            }
            task.setStatus(finalState);
            // 上报失败信息
            reportFailure(task.getEntry(), mContext);
            if (listener != null) {
                listener.onEntryUpdated(task.getEntry());
            }
        }
        // 如果有需要删除的任务在队列中，则进行删除
        scheduleClearRecycled();

        // 如果没有需要删除的任务，则进行等待退出
        scheduleQuitCleaner();
    }

    private void notifyDanmakuUpdated(String entryKey) {
        DownloadLog.info(TAG, "manager notify entry update danmaku result");
        VideoDownloadTask task = tasks.get(entryKey);
        if (task != null) {
            task.setStatus(2);
            if (listener != null) {
                listener.onEntryProgress(task.getEntry());
            }
        }
    }

    private void notifyDanmakuFinished(int count) {
        DownloadLog.info(TAG, "manager notify entry update danmaku finish");
        if (listener != null) {
            listener.onDanmakuFinished(count);
        }
        // 如果有需要删除的任务在队列中，则进行删除
        scheduleClearRecycled();

        // 如果没有需要删除的任务，则进行等待退出
        scheduleQuitCleaner();
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes not listed below are ignored. obj is a VideoDownloadEntry for 10006 and an entry
        // key for the others that read it.
        super.handleMessage(msg);
        // 只有在close前，才能进行接收处理
        if (closing) {
            removeCallbacksAndMessages(null);
            return;
        }
        switch (msg.what) {
            case 10006:
                notifyEntryChanged((VideoDownloadEntry) msg.obj);
                break;
            case 10008:
                notifyEntryPreparing((String) msg.obj);
                break;
            case 10010:
                notifyEntryDownloading((String) msg.obj);
                break;
            case 10012:
                notifyEntryFinished((String) msg.obj);
                break;
            case 10014:
                notifyEntryComplete((String) msg.obj);
                break;
            case 10016:
                notifyEntryProgress((String) msg.obj);
                break;
            case MSG_CLEAR_RECYCLED_TASKS:
                clearRecycledTasks();
                break;
            case 10022:
                onTaskRecycled((String) msg.obj, msg.arg1 == 1);
                break;
            case 10024:
                notifyDanmakuUpdated((String) msg.obj);
                break;
            case 10026:
                notifyDanmakuFinished(msg.arg1);
                break;
            case MSG_QUIT_CLEANER:
                quitCleaner();
                break;
        }
    }

    public interface Listener<T extends VideoDownloadEntry> {
        void onEntryUpdated(T entry);

        void onEntryProgress(T entry);

        void onDanmakuFinished(int total);
    }

    public boolean allTasksFinished() {
        // 遍历任务状态，只要有一个不是完成态就返回false
        boolean allFinished = true;
        for (int i = 0; i < tasks.size(); i++) {
            VideoDownloadTask task = tasks.valueAt(i);
            if (!task.isComplete()) {
                allFinished = false;
                break;
            }
        }
        return allFinished;
    }

    /**
     * 上报下载失败的任务。
     */
    private void reportFailure(VideoDownloadEntry entry, Context context) {
        // A null entry or one without an error is ignored.
        if (entry != null && entry.hasError()) {
            // 任务状态错误，需要报错
            DownloadLog.warnFormat(TAG, "manager report download failed: %s, code: %d",
                    entry.describe(), entry.errorCode);
            ErrorReporter.getInstance().handleError(context, entry.errorCode);
            DownloadDispatcher.removeEntry(context, entry);
        }
    }
}
