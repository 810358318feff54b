/*
 * Keeps one process-wide list of VideoUploadTask objects and creates, looks up and removes them by
 * file path or task id. createTaskById reuses a listed task with the same id, while
 * createTaskByPath always adds a new one. recoverTask reads stored TaskInfo records for a path and
 * rebuilds a task for the first record that is neither held by UploadTaskManager nor saved as a
 * draft. reset drops both the list and the instance, so the next getInstance starts empty.
 */
package com.bilibili.upper.videoup;

import android.content.Context;

import app.player.MainRouteLauncher;
import app.player.UploadTask;
import app.player.UploadTaskDb;
import app.player.UploadTaskManager;

import com.bilibili.upper.draft.DraftStore;
import com.bilibili.upper.videoup.model.TaskInfo;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 上传的任务管理器
 * 资源创建、删除、查找
 */
public class UploadManager {

    /**
     * Set lazily under the class lock in getInstance and cleared by reset.
     */
    private static UploadManager instance;
    /**
     * 上传任务列表
     */
    private List<VideoUploadTask> uploads;
    private final Context appContext;

    /**
     * 构造方法
     *
     * @param context Context上下文
     */
    private UploadManager(Context context) {
        // The application context is kept so the singleton does not hold on to an activity.
        this.appContext = context.getApplicationContext();
        this.uploads = new ArrayList<>();
    }

    /**
     * 单例方法对外
     *
     * @param context Context上下文
     */
    public static synchronized UploadManager getInstance(Context context) {
        if (instance == null) {
            instance = new UploadManager(context);
        }
        return instance;
    }

    /**
     * 通过文件路径构造VideoUploadTask任务
     *
     * @param path String 文件路径
     * @return VideoUploadTask 任务
     */
    public VideoUploadTask createTaskByPath(String path) {
        if (path == null) {
            BLog.e("VideoUploadManager", "参数错误");
            return null;
        }
        VideoUploadTask task = new VideoUploadTask(appContext, path);
        // Each new task takes its resumable flag from MainRouteLauncher.isFreeDataAvailable() at
        // the moment it is created.
        task.setResumable(MainRouteLauncher.isFreeDataAvailable());
        // There is no duplicate check: two calls with one path add two tasks, and findTaskByPath
        // returns the earlier one.
        uploads.add(task);
        return task;
    }

    /**
     * 通过文件唯一ID创建VideoUploadTask任务
     *
     * @param taskId long 唯一ID
     * @return VideoUploadTask 任务
     */
    public VideoUploadTask createTaskById(long taskId) {
        // An id of 0 is treated as invalid and gives null.
        if (taskId == 0) {
            BLog.e("VideoUploadManager", "uploadId错误");
            return null;
        }
        VideoUploadTask task = findTaskById(taskId);
        if (task == null) {
            task = new VideoUploadTask(appContext, taskId);
            task.setResumable(MainRouteLauncher.isFreeDataAvailable());
            uploads.add(task);
        }
        return task;
    }

    /**
     * 删除不需要的上传任务
     *
     * @param task VideoUploadTask资源
     */
    void removeTask(VideoUploadTask task) {
        if (task != null) {
            // List.remove(Object) removes the first element equal to task.
            uploads.remove(task);
        }
    }


    /**
     * 根据taskId的唯一属性查找已经创建的上传
     * 找到就返回VideoUploadTask
     *
     * @param taskId long
     * @return VideoUploadTask 需要上传的文件资源
     */
    public VideoUploadTask findTaskById(long taskId) {
        // uploads is null after reset(); these checks cover a manager reference kept from before
        // the reset.
        if (uploads == null || uploads.size() == 0) {
            return null;
        }
        for (int i = 0; i < uploads.size(); i++) {
            VideoUploadTask task = uploads.get(i);
            // Linear scan in which the first task with a matching id wins.
            if (taskId == task.getTaskId()) {
                return task;
            }
        }
        return null;
    }

    /**
     * The tracked upload of the file at path, or null when none is.
     */
    public VideoUploadTask findTaskByPath(String path) {
        if (uploads == null || path == null) {
            return null;
        }
        for (VideoUploadTask task : uploads) {
            if (path.equals(task.getFilePath())) {
                return task;
            }
        }
        return null;
    }

    /**
     * 从路径获取待恢复的任务
     * 1。从DB里拿出所有路径=path的taskinfo
     * 2。判断是否已在上传任务中或已有草稿
     * 3。如果是，则跳过
     * 4。如果不是，则创建新上传任务
     *
     * @param path String 本地路径
     * @return VideoUploadTask
     */
    public VideoUploadTask recoverTask(String path) {
        if (path == null) {
            return null;
        }
        List<TaskInfo> recoverUploads = UploadTaskDb.getInstance(appContext).getTaskByPath(path);
        if (recoverUploads == null || recoverUploads.size() == 0) {
            return null;
        }
        for (int i = 0; i < recoverUploads.size(); i++) {
            TaskInfo taskinfo = recoverUploads.get(i);
            // The lock check against UploadTaskManager is made only when it has tasks; with none,
            // only the draft check decides.
            List<UploadTask> taskList = UploadTaskManager.getInstance(appContext).getTasks();
            if (taskList != null && taskList.size() != 0) {
                boolean hasLocked = UploadTaskManager.getInstance(appContext)
                        .containsUpload(taskinfo.taskId);
                // A record whose task is already running or has a draft is skipped, and the loop
                // tries the next record for the same path.
                if (hasLocked || DraftStore.getInstance(appContext).hasUploadDraft(taskinfo.taskId)) {
                    continue;
                } else {
                    // Goes through the current singleton so the rebuilt task lands in its list.
                    // The task then takes the stored record's id instead of keeping a fresh one.
                    VideoUploadTask task = UploadManager.getInstance(appContext).createTaskByPath(path);
                    task.setTaskId(taskinfo.taskId);
                    return task;
                }
            } else {
                boolean hasCached = DraftStore.getInstance(appContext).hasUploadDraft(taskinfo.taskId);
                if (hasCached) {
                    continue;
                } else {
                    VideoUploadTask task = UploadManager.getInstance(appContext).createTaskByPath(path);
                    task.setTaskId(taskinfo.taskId);
                    return task;
                }
            }
        }
        // Every record was skipped, so nothing is recovered.
        return null;
    }

    /**
     * 重置VideoUploadTask集合和UploadManager instance
     */
    public void reset() {
        // Tasks already handed out are no longer listed, so a new manager will not find them.
        this.uploads = null;
        instance = null;
    }
}
