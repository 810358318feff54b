/*
 * Runs one video upload, identified by a stored task id or a file path, and tracks it through
 * start, pause, resume, cancel and network changes. Each constructor builds a VideoUploadHandler
 * from the file size and remaining bytes, hands account and app parameters to HttpCallFactory, and
 * registers a network listener. startTask runs startUploadInternal on a new thread, which reads
 * the task database to choose between a fresh upload, a restore, or deleting the record and
 * starting again. The paused flag, the lazily built uploader chain and handler.status are shared
 * by the UI-thread calls, the worker threads and the network callback. releaseTask unregisters the
 * listener and drops the uploader, so later queries read the database instead.
 */
package com.bilibili.upper.videoup;

import android.content.Context;
import android.os.Build;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;

import app.player.NetworkMonitor;
import app.player.MainRouteLauncher;
import app.player.UploadResponseParser;
import app.player.UploadLog;
import app.player.UploadMessenger;
import app.player.UploadTaskDb;
import app.player.HttpCallFactory;
import app.player.TaskRequestBuilder;
import app.player.StepFourTask;
import app.player.PreuploadTask;
import app.player.StepThreeUploadTask;
import app.player.ChunkUploadTask;

import com.bilibili.api.BiliConfig;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.upper.videoup.model.TaskInfo;
import com.bilibili.upper.videoup.model.TaskInfoThree;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class VideoUploadTask {

    private String tag = "VideoUploadTask";
    /**
     * Volatile because these fields are written on the UI thread and read by the upload threads
     * and the network callback.
     */
    private volatile long taskId;
    private volatile Context context;
    private volatile VideoUploadHandler handler;
    private volatile UploadTaskDb taskDb;
    private volatile Thread uploadThread;
    private volatile PreuploadTask uploader;
    private volatile String filePath;
    /**
     * Checked by startUploadInternal before and after it builds the uploader, so a pause set
     * meanwhile stops the start; cleared by resumeTask, releaseTask and the last step's listener.
     */
    private volatile boolean paused = false;
    // monitor network status
    private boolean networkActive;
    /**
     * Created on the first addTaskListener call; the notify methods treat a null list as having no
     * observers.
     */
    private List<UploadTaskObserver> listeners;

    /**
     * Read when the uploader is built and passed to setLocalUrlMode, so a change after the first
     * start reaches the upload chain only through the restore choice and the network callback.
     */
    private volatile boolean resumable = false;

    /**
     * 续传
     */
    void setResumable(boolean resumable) {
        this.resumable = resumable;
    }

    public VideoUploadTask(Context context, long taskId) {
        this.context = context;
        this.taskId = taskId;
        taskDb = UploadTaskDb.getInstance(context);
        // filePath comes only from this record; if it is missing, filePath stays null and
        // getFileSize falls back to the stored size, which is also absent, giving 0.
        TaskInfo taskInfo = taskDb.getTaskById(taskId, 5);
        if (taskInfo != null) {
            filePath = taskInfo.filePath;
        } else {
            UploadLog.logError(tag, "---getTaskById--uploadId = " + taskId + "系统数据库查询失败--");
        }
        // handler is still null while both arguments are evaluated, so getRemainBytes takes its
        // database and file branch here.
        handler = new VideoUploadHandler(context, getFileSize(), getRemainBytes());
        // 初始化参数
        TaskRequestBuilder builder = new TaskRequestBuilder();
        // Account and app settings are read at construction time, so a task built before a login
        // change keeps the old access key and mid in these parameters.
        builder.setAccessKey(MainRouteLauncher.getAccessKey())
                .setMid(BiliAccount.getInstance(context).getMid())
                .setMobiApp(BiliConfig.getMobiApp())
                .setAppkey(BiliConfig.getAppKey())
                .setProfile("ugcupos/st-android")
                .setR("upos")
                .setBuild(BiliConfig.getBuildNumber());
        HttpCallFactory.getInstance(context).setTaskParams(builder.build());
        // init network monitor
        NetworkMonitor.getInstance().init(context.getApplicationContext());
        // init upload log
        UploadLog.initLogger(context);
        // add listener
        NetworkMonitor.getInstance().addListener(networkListener);
        // Seeded with the current state so the first callback after construction is compared
        // against real connectivity.
        networkActive = NetworkMonitor.getInstance().isOnlineNetwork();
    }

    public VideoUploadTask(Context context, String path) {
        this.context = context;
        this.filePath = path;
        // The current time in milliseconds serves as the id of a new task; setTaskId can replace
        // it.
        this.taskId = System.currentTimeMillis();
        taskDb = UploadTaskDb.getInstance(context);
        handler = new VideoUploadHandler(context, getFileSize(), getRemainBytes());

        TaskRequestBuilder builder = new TaskRequestBuilder();
        builder.setAccessKey(MainRouteLauncher.getAccessKey())
                .setMid(BiliAccount.getInstance(context).getMid())
                .setMobiApp(BiliConfig.getMobiApp())
                .setAppkey(BiliConfig.getAppKey())
                .setProfile("ugcupos/st-android")
                .setR("upos")
                .setBuild(BiliConfig.getBuildNumber());
        HttpCallFactory.getInstance(context).setTaskParams(builder.build());
        // init network monitor
        NetworkMonitor.getInstance().init(context.getApplicationContext());
        // init upload log
        UploadLog.initLogger(context);
        NetworkMonitor.getInstance().addListener(networkListener);
        networkActive = NetworkMonitor.getInstance().isOnlineNetwork();
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getFilePath() {
        return filePath;
    }

    public long getTaskId() {
        return taskId;
    }

    /**
     * While an uploader exists, the handler's in-memory progress is returned; otherwise it is
     * rebuilt from the stored offset against the file length.
     */
    public int getProgress() {
        int progress = 0;
        if (uploader != null) {
            if (handler != null) {
                progress = handler.progress;
            }
            return progress;
        }
        // For example a stored offset of 25,000,000 on a 100,000,000-byte file gives 25, which is
        // also written into handler.progress.
        if (taskDb.hasTask(taskId)) {
            TaskInfoThree taskInfoThree = (TaskInfoThree) taskDb.getTaskById(taskId, 3);
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    long total = file.length();
                    // An empty file skips the division and leaves progress at 0.
                    if (total != 0) {
                        if (taskInfoThree != null) {
                            progress = (int) (((float) taskInfoThree.offset / total) * 100);
                        }
                        handler.progress = progress;
                    }
                }
            }
        }
        return progress;
    }

    /**
     * The length of the file on disk wins over the stored size, so a file that changed on disk is
     * measured as it is now.
     */
    private long getFileSize() {
        UploadLog.logError(tag, "---filePath---" + filePath);
        long totalBytes = 0;
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.length();
            }
        }
        // fall back to the size stored in the database
        TaskInfo taskInfo = (TaskInfo) taskDb.getTaskById(taskId, 5);
        if (taskInfo != null) {
            String size = taskInfo.fileSize;
            if (!TextUtils.isEmpty(size)) {
                try {
                    // A stored size that does not parse as a long is logged, and 0 is returned.
                    totalBytes = Long.parseLong(size);
                } catch (NumberFormatException e) {
                    UploadLog.logError(tag, "--exc--" + Log.getStackTraceString(e));
                }
            }
        }
        return totalBytes;
    }

    /**
     * Any exception, such as a stored size that is not a number, is logged and yields 0.
     */
    private long getRemainBytes() {
        long remain = 0;
        try {
            if (handler != null) {
                remain = handler.getRemainBytes();
            } else {
                if (taskDb.hasTask(taskId)) {
                    TaskInfoThree info = (TaskInfoThree) taskDb.getTaskById(taskId, 3);
                    if (info != null) {
                        // For example a stored size of 100,000,000 and offset 40,000,000 leaves
                        // 60,000,000.
                        remain = Long.valueOf(info.fileSize) - info.offset;
                        return remain;
                    }
                }
                // Reached when there is no stored record, so the whole file is still to send.
                remain = new File(filePath).length();
            }
        } catch (Exception e) {
            UploadLog.logError("VideoUploadTask", "----getRemain---" + Log.getStackTraceString(e));
        }
        return remain;
    }

    /**
     * Without an uploader, the stored result of the task record stands in for the upload id.
     */
    public String getUploadId() {
        if (uploader != null) {
            return uploader.getUposUri();
        }
        return getResult();
    }

    public String getUploadUrl() {
        if (uploader != null) {
            return uploader.getBizId();
        }
        return null;
    }

    public void addUploadCallback(UploadListener listener) {
        // Listeners are kept by the handler, so they receive the messages the upload steps send to
        // it.
        if (listener != null && handler != null) {
            handler.addListener(listener);
        }
    }

    public void removeUploadCallback(UploadListener listener) {
        if (listener != null) {
            handler.removeListener(listener);
        }
    }

    /**
     * for upload task monitor
     */
    public void addTaskListener(UploadTaskObserver listener) {
        if (listener != null) {
            if (listeners == null) {
                listeners = new ArrayList<>();
            }
            // An observer already in the list is not added again, so it is notified once per
            // event.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }
    public void removeTaskListener(UploadTaskObserver listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Iterates by index over the shared list; observers are called on whatever thread raised the
     * event.
     */
    private void notifyStarted(VideoUploadTask task) {
        if (listeners != null && listeners.size() != 0) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTaskStart(task);
            }
        }
    }
    private void notifyPaused(VideoUploadTask task) {
        if (listeners != null && listeners.size() != 0) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTaskPause(task);
            }
        }
    }
    private void notifyFinished(VideoUploadTask task) {
        if (listeners != null && listeners.size() != 0) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onTaskFinish(task);
            }
        }
    }

    @WorkerThread
    private synchronized void startUploadInternal() {
        // The network is checked before pause and file state, so an offline start always reports
        // message 12.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            UploadMessenger.sendMessageObject(handler, 12, "网络错误，上传中断");
            return;
        }
        // 暂停
        if (paused) return;
        if (TextUtils.isEmpty(filePath)) {
            UploadMessenger.sendMessageObject(handler, 14, "上传失败，视频文件不存在");
            return;
        }
        File file = new File(filePath);
        // A missing or empty file is reported with message 14 and nothing is built.
        if (!file.exists() || file.length() == 0) {
            UploadMessenger.sendMessageObject(handler, 14, "上传失败，视频文件不存在");
            return;
        }
        String fileName = file.getName();
        // File and device details go only to startUpload on fresh starts; the restore paths do not
        // take them.
        ConcurrentHashMap<String, String> reputer = new ConcurrentHashMap<>();
        reputer.put("name", fileName);
        reputer.put("path", filePath);
        reputer.put("size", "" + file.length());
        reputer.put("net_state", "" + NetworkMonitor.getInstance().getNetworkType());
        reputer.put("os_version", Build.VERSION.RELEASE);
        reputer.put("device", Build.BRAND + "|" + Build.MODEL);
        reputer.put("version", UploadResponseParser.getAppVersionName(context));
        if (uploader == null) {
            // The chain runs preupload, chunk upload, a third step and a fourth step, each built
            // with the next as its first argument; when the fourth step's listener fires it clears
            // paused and unregisters the network listener.
            StepFourTask stepFour = new StepFourTask(null, context);
            stepFour.setListener(()-> {
                paused = false;
                NetworkMonitor.getInstance().removeListener(networkListener);
            });
            StepThreeUploadTask step3 = new StepThreeUploadTask(stepFour, context);
            ChunkUploadTask task = new ChunkUploadTask(step3, context);
            uploader = new PreuploadTask(task, context);
            // 传入参数
            uploader.setTaskId(taskId);
            uploader.setFilePath(filePath);
            uploader.setHandler(handler);
            //续传
            uploader.setLocalUrlMode(resumable);
        }
        // 开始流程
        if (!paused) {
            // With no stored record the upload starts from zero, with the total set to the full
            // file length.
            if (!taskDb.hasTask(taskId)) {
                handler.setTotalBytes(file.length());
                UploadMessenger.sendRemainBytes(handler, 0, file.length());
                if (uploader != null) {
                    uploader.startUpload(reputer);
                }
            } else {
                TaskInfo taskInfo =  taskDb.getTaskById(taskId, 3);
                // A record whose partNumber is set marks a chunked upload; otherwise the
                // single-part path below restores with the full length.
                if (taskInfo != null && ((TaskInfoThree)taskInfo).partNumber != null) {
                    // 分片
                    UploadLog.logError("VideoUploadTask", "----分片info---" + taskInfo.createdAt);
                    boolean isFree = taskInfo.freeData == 1; // 1 免流，否则非免流
                    // Stored parts older than two days are dropped and the upload starts over from
                    // zero.
                    if (isPartExpired()) {
                        taskDb.deleteTask(taskId);
                        handler.setTotalBytes(file.length());
                        UploadMessenger.sendRemainBytes(handler, 0, file.length());
                        if (uploader != null) {
                            uploader.startUpload(reputer);
                        }
                        return;
                    } else {
                        TaskInfo file_info = taskDb.getTaskById(taskId, 5);
                        // Status defaults to 1 when the file record is missing or its status is
                        // empty, so only a stored 4 ends here.
                        int status = 1;
                        if (file_info != null && !TextUtils.isEmpty(file_info.taskStatus)) {
                            status = Integer.valueOf(file_info.taskStatus);
                        }
                        // 4: task already finished
                        if (status == 4) {
                            // Message 6 carries the stored result to listeners instead of
                            // uploading again.
                            UploadMessenger.sendMessageObject(handler, 6, file_info.result);
                            return;
                        }
                    }
                    // The upload is restored only when the stored free-data flag matches
                    // resumable, which gives logic 0 or 1; a mismatch gives 2 or 3, and the record
                    // is deleted and the upload started again.
                    int logic = 0;
                    //判断重定向任务
                    if (!resumable) {
                        if (isFree) {
                            // 之前为免流数据，现在不为免流数据，重新上传
                            logic = 2;
                        }
                    } else {
                        //判断上传模式
                        if (isFree) {
                            logic = 1;
                        } else {
                            logic = 3;
                        }
                    }
                    if (logic == 0  || logic == 1) {
                        // 本地流上传重定向 | 免流上传重定向
                        File file1 = new File(filePath);
                        // For example a 200,000,000-byte file with offset 50,000,000 gives remain
                        // 150,000,000 and progress 25.
                        long currentSize = ((TaskInfoThree)taskInfo).offset;
                        long remain = file1.length() - currentSize;
                        UploadLog.logError("VideoUploadTask", "----分片remain---" + remain);
                        handler.setTotalBytes(remain);
                        float f = ((TaskInfoThree)taskInfo).offset;
                        int progress = (int)((f / file.length()) *100);
                        UploadMessenger.sendRemainBytes(handler, progress, remain);
                        if (uploader != null) {
                            uploader.restore();
                        }
                    }  else {
                        UploadLog.logError("VideoUploadTask", "----免流切换---");
                        // 重定向到免流新任务
                        taskDb.deleteTask(taskId);
                        handler.setTotalBytes(file.length());
                        UploadMessenger.sendRemainBytes(handler, 0, file.length());
                        if (uploader != null) {
                            uploader.startUpload(reputer);
                        }
                    }
                } else {
                    // 一片
                    handler.setTotalBytes(file.length());
                    UploadMessenger.sendRemainBytes(handler, 0, file.length());
                    if (uploader != null) {
                        uploader.restore();
                    }
                }
            }
        } else {
            // Reached only when another thread set paused after the early check at the top of this
            // method.
            if (uploadThread != null && !uploadThread.isInterrupted()) {
                uploadThread.interrupt();
                uploadThread = null;
            }
        }
    }

    @UiThread
    private void pauseInternal() {
        // 1: uploading
        if (getTaskStatus() != 1) {
            UploadLog.logError(tag, "---task-not-uploading--");
            return;
        }
        // paused is set before the uploader is told, so a start running at the same time sees it
        // and stops.
        paused = true;
        handler.sendEmptyMessage(7);
        if (uploader != null) {
            uploader.pause();
        }
    }

    @WorkerThread
    private synchronized void resumeUploadInternal() {
        UploadLog.logError("VideoUploadTask", "-----resumeTask ()--" + this + "---taskId---" + taskId);
        if (uploader != null) {
            // When the parts have expired, the record is deleted and startUploadInternal reuses
            // the existing uploader, which now finds no record and starts from zero.
            if (isPartExpired()) {
                taskDb.deleteTask(taskId);
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);
                    handler.setTotalBytes(file.length());
                    UploadMessenger.sendRemainBytes(handler, 0, file.length());
                    startUploadInternal();
                }
            } else {
                uploader.resume();
            }
        }
    }

    @UiThread
    public void cancelUpload() {
        // Interrupts the upload without changing paused or the database, so the network callback
        // can stop a transfer and start it again later.
        if (uploader != null) {
            // 取消上传
            uploader.interrupt();
        }
    }

    /**
     * When clearFile is true, both the uploader's data and the stored record are removed; when
     * false, the record stays for a later restore.
     */
    @UiThread
    private void releaseTask(boolean clearFile) {
        handler.sendEmptyMessage(10);
        paused = false;
        if (uploader != null) {
            uploader.cancel(clearFile);
        }
        if (clearFile) {
            taskDb.deleteTask(taskId);
        }
        // 释放管理器中的任务
        UploadManager.getInstance(context).removeTask(this);
        // release network listener
        NetworkMonitor.getInstance().removeListener(networkListener);
        // Dropping the uploader makes getProgress, getTaskStatus and getUploadId read from the
        // database again.
        uploader = null;
    }

    @UiThread
    public void startTask() {
        if (paused) {
            resumeTask();
        } else {
            if (handler.status == 1) {
                UploadLog.logError(tag, "---task-already-start--");
                return;
            }
            paused = false;
            // Status is set before the thread starts, so a second call made before
            // startUploadInternal runs is refused.
            handler.status = 1;
            handler.sendEmptyMessage(9);
            uploadThread = new Thread(() -> startUploadInternal());
            uploadThread.start();
        }
    }

    @UiThread
    public void pauseTask() {
        pauseInternal();
    }

    @UiThread
    private void resumeTask() {
        if (!paused) {
            UploadLog.logError(tag, "---task-error-status--");
            return;
        }
        if (paused) {
            // paused is cleared before the thread starts because startUploadInternal, reached on
            // the expired-parts path, returns at once while paused is set.
            paused = false;
            handler.status = 1;
            handler.sendEmptyMessage(8);
            // Listeners get the current progress and remaining bytes before the worker thread
            // resumes the transfer.
            UploadMessenger.sendRemainBytes(handler, getProgress(), handler.getRemainBytes());
            uploadThread = new Thread(() -> resumeUploadInternal());
            uploadThread.start();;
        }
    }

    @UiThread
    public void cancelTask(boolean isUser) {
        releaseTask(isUser);
    }

    /**
     * With an uploader the in-memory status is returned; otherwise the stored status, where a
     * value that does not parse leaves 0.
     */
    public int getTaskStatus() {
        int result = 0;
        TaskInfo info = taskDb.getTaskById(taskId, 5);
        if (uploader != null) {
            result = handler.status;
        } else if (info != null) {
            try {
                result = Integer.valueOf(info.taskStatus);
            } catch (Exception e) {
            }
            // a finished task whose parts expired is reported as uploading
            if (result == 4 && isPartExpired()) {
                return 1;
            }
        }
        return result;
    }

    /**
     * Only chunked records with a positive createdAt can expire; any exception while reading them
     * counts as not expired.
     */
    public boolean isPartExpired() {
        boolean expired = false;
        TaskInfo taskInfo =  taskDb.getTaskById(taskId, 5);
        if (taskInfo != null) {
            try {
                TaskInfoThree result = (TaskInfoThree) taskDb.getTaskById(taskId, 3);
                if (result != null && result.partNumber != null) {
                    long currentTime = System.currentTimeMillis();
                    // parts expire after two days
                    expired = result.createdAt > 0
                            && (currentTime - result.createdAt) >= 172800000L;
                }
            } catch (Exception e) {
            }
        }
        return expired;
    }

    public boolean isResumable() {
        return resumable;
    }

    public String getResult() {
        TaskInfo info = UploadTaskDb.getInstance(context).getTaskById(taskId, 5);
        return info != null ? info.result : null;
    }

    /**
     * Runs on each connectivity change reported by NetworkMonitor and is unregistered by
     * releaseTask or when the fourth step's listener fires.
     */
    private NetworkMonitor.NetworkChangeListener networkListener = (int newtwork) -> {
        UploadLog.logError("VideoUploadTask", "-----newtwork---" + newtwork);
        // Losing the network marks it inactive and, unless paused, reports message 12 and
        // interrupts the uploader.
        if (!NetworkMonitor.getInstance().isOnlineNetwork()) {
            networkActive = false;
            if (!paused) {
                UploadMessenger.sendMessageObject(handler, 12, "网络错误，上传中断");
                cancelUpload();
            }
            UploadLog.logError("VideoUploadTask", "-----newtwork---not active--pause--" + paused);
            return;
        }
        UploadLog.logError("VideoUploadTask", "-----newtwork---active--");
        // 有网络
        if (!networkActive) {
            networkActive = true;
            if (getProgress() == 100) {
                return;
            }
            // On wifi without resumable, observers only get onTaskStart and the upload is not
            // restarted here.
            if (newtwork == 2) {
                // wifi
                if (resumable) {
                    notifyFinished(this);
                    if (!paused) {
                        startTask();
                    }
                } else {
                    notifyStarted(this);
                }
            } else if (newtwork == 1 || newtwork == 5) {
                // 手机网络
                notifyPaused(this);
                if (!paused) {
                    startTask();
                }
            }
        } else {
            // A switch between networks while already online notifies observers; on the mobile
            // types it restarts nothing.
            if (getProgress() == 100) {
                return;
            }
            // 原来有网络，网络切换
            if (newtwork == 1 || newtwork == 5) {
                // 手机网络
                notifyPaused(this);
            } else if (newtwork == 2) {
                // wifi
                if (resumable) {
                    notifyFinished(this);
                    if (!paused) {
                        startTask();
                    }
                } else {
                    notifyStarted(this);
                }
            }
        }
    };

}
