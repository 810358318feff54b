/*
 * Holds the app's upload tasks in one singleton, both as a list that gives display order and as a
 * map keyed by task id. On construction it reads the logged-in user's stored archive rows once.
 * restoreTasks turns those rows into UploadTask objects, and createTask adds tasks for new
 * uploads. deleteTask removes the stored row and the in-memory entries together. release stops
 * every task and drops the singleton, so the next getInstance reads the database again.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.upper.archive.bean.ArchiveTaskBean;
import com.bilibili.upper.contribute.up.entity.RequestAdd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.android.log.BLog;

public class UploadTaskManager {
    private static UploadTaskManager instance;
    @Nullable
    private CopyOnWriteArrayList<UploadTask> tasks;
    @Nullable
    private ConcurrentHashMap<Long, UploadTask> taskMap;
    @NonNull
    private Context context;
    @Nullable
    private CopyOnWriteArrayList<ArchiveTaskBean> archiveTasks;

    private UploadTaskManager(Context context) {
        this.context = context.getApplicationContext();
        // Snapshot taken once; rows stored later are seen only after release and a new instance.
        archiveTasks = ArchiveTaskStore.getInstance(this.context).getUserTasks();
    }

    public synchronized static UploadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTaskManager(context);
        }
        return instance;
    }

    /**
     * Returns at once when the snapshot is null or empty. Each row becomes an UploadTask with its
     * stored status, and any task that reports retryable is then switched to state 4.
     */
    public void restoreTasks() {
        if (archiveTasks == null || archiveTasks.size() == 0) {
            return;
        }
        for (int i = 0; i < archiveTasks.size(); i++) {
            ArchiveTaskBean archiveTask = archiveTasks.get(i);
            UploadTask task = new UploadTask(context, archiveTask.taskId);
            task.setTaskStatus(archiveTask.taskStatus);
            if (task.isRetryable()) {
                task.setTaskStatus(4);
            }
            addTask(task);
            putTaskById(archiveTask.taskId, task);
        }
    }

    public UploadTask createTask(long uploadId, RequestAdd request) {
        BLog.e("ArchiveHelper", "---uploadId--" + uploadId);

        // The current time in milliseconds becomes the task id, which is also what compareByTime
        // sorts on. A second task created in the same millisecond shares the id, and putTaskById
        // keeps only the first in the map.
        UploadTask task = new UploadTask(context, System.currentTimeMillis(), uploadId);
        task.setRequest(request);
        addTask(task);
        putTaskById(task.getTaskId(), task);
        return task;
    }

    /**
     * Returns null when the map is missing, empty or has no entry for taskId.
     */
    public UploadTask getTaskById(long taskId) {
        UploadTask task = null;
        if (taskMap != null && taskMap.size() != 0) {
            if (taskMap.containsKey(taskId)) {
                task = taskMap.get(taskId);
            }
        }
        return task;
    }

    public void removeTask(UploadTask task) {
        if (task != null && tasks != null && tasks.contains(task)) {
            removeFromList(task);
            removeFromMap(task);
        }
    }

    /**
     * Scans the list comparing upload ids, and returns false when there are no tasks.
     */
    public boolean containsUpload(long uploadId) {
        boolean contains = false;
        if (tasks != null && tasks.size() != 0) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getUploadId() == uploadId) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    /**
     * Returns a sorted copy, newest task id first, so callers can change it without touching the
     * manager's list. Before any task is added or after release it returns null rather than an
     * empty list.
     */
    public List<UploadTask> getTasks() {
        List<UploadTask> list;
        if (tasks != null) {
            list = new ArrayList<>(tasks);
            if (list != null && list.size() > 1) {
                Collections.sort(list);
            }
        } else {
            list = tasks;
        }
        return list;
    }

    /**
     * Calls clearFilePath on each task in state 4 or 5 and leaves other states alone.
     */
    public void resumeTasks() {
        if (tasks != null && tasks.size() != 0) {
            for (int i = 0; i < tasks.size(); i++) {
                if (tasks.get(i).getState() == 4 || tasks.get(i).getState() == 5) {
                    tasks.get(i).clearFilePath();
                }
            }
        }
    }

    /**
     * Stops the tasks while the list still exists, then clears every field and the singleton.
     */
    public void release() {
        releaseTasks();
        tasks = null;
        taskMap = null;
        archiveTasks = null;
        instance = null;
    }

    /**
     * Unknown task ids return without touching the database. Otherwise the stored row and its
     * linked upload entry are deleted before the task leaves the list and the map.
     */
    public void deleteTask(long taskId) {
        UploadTask task = getInstance(context).getTaskById(taskId);
        if (task == null) {
            return;
        }
        ArchiveTaskStore.getInstance(context).delete(taskId, true);
        getInstance(context).removeTask(task);
    }

    private void addTask(UploadTask task) {
        if (tasks == null) {
            tasks = new CopyOnWriteArrayList<>();
        }
        if (!tasks.contains(task)) {
            tasks.add(task);
        }
    }

    private void removeFromList(@Nullable UploadTask task) {
        if (task != null && tasks != null && tasks.size() != 0) {
            tasks.remove(task);
        }
    }

    /**
     * Keeps the first task stored for an id; a later one for the same id is only logged.
     */
    private void putTaskById(long taskId, @Nullable UploadTask task) {
        if (taskMap == null) {
            taskMap = new ConcurrentHashMap<>();
        }
        if (!taskMap.containsKey(taskId)) {
            taskMap.put(taskId, task);
        } else {
            BLog.e("ArchiveHelper", "---contains---taskId--" + taskId);
        }
    }

    /**
     * Matches by reference and removes every key that maps to the task; ConcurrentHashMap allows
     * removal while iterating its entry set.
     */
    private void removeFromMap(@Nullable UploadTask task) {
        if (task != null && taskMap != null && taskMap.size() != 0) {
            for (Map.Entry entry : taskMap.entrySet()) {
                if (entry.getValue() == task) {
                    taskMap.remove(entry.getKey());
                }
            }
        }
    }

    private void releaseTasks() {
        if (tasks != null) {
            for (UploadTask task : tasks) {
                task.stop();
            }
        }
    }
}
