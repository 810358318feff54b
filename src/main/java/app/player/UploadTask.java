/*
 * Wraps one upload job so that the task list can sort it and display it. It keeps the job's task
 * id, upload id, file path, avid and duration, and forwards almost every operation to a
 * LocalArchiveTask. One constructor rebuilds a job from the row that ArchiveTaskStore saved for
 * its task id, parsing the stored JSON request and rules. The other builds a new job from an
 * UploadTaskDb entry. Controller states are turned into status labels, and tasks sort by
 * descending task id.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.bilibili.upper.archive.bean.ArchiveTaskBean;
import com.bilibili.upper.contribute.up.entity.EditFullRequest;
import com.bilibili.upper.contribute.up.entity.QueryArchiveResponse;
import com.bilibili.upper.contribute.up.entity.RequestAdd;
import com.bilibili.upper.thumb.ThumbVideoUtil;
import com.bilibili.upper.videoup.UploadTaskObserver;

/**
 * Implements raw Comparable, and compareTo casts its argument, so comparing with anything other
 * than an UploadTask throws ClassCastException.
 */
public class UploadTask implements Comparable {
    private long taskId;
    private long uploadId;
    private long avid;
    @NonNull
    private String filePath;
    private long duration;
    @NonNull
    public LocalArchiveTask uploadController;

    @Override
    public int compareTo(Object o) {
        return compareByTime((UploadTask) o);
    }

    /**
     * Needs a stored row for taskId whose type, json and jsonRules can be read. A type of
     * "type_edit" parses json as EditFullRequest, and any other type parses it as RequestAdd.
     * Duration is measured from the file at filePath.
     */
    public UploadTask(Context context, long taskId) {
        this.taskId = taskId;
        SubmitArchiveTask submitArchiveTask = new SubmitArchiveTask(null, context, this.taskId);
        uploadController = new LocalArchiveTask(submitArchiveTask, context, this.taskId);
        ArchiveTaskBean archiveTask = ArchiveTaskStore.getInstance(context).findByTaskId(this.taskId);
        filePath = archiveTask.filePath;
        uploadId = archiveTask.uploadId;
        avid = archiveTask.avid;
        duration = ThumbVideoUtil.getVideoDurationFromPath(filePath);
        RequestAdd requestAdd = archiveTask.type.equals("type_edit") ? JSON.parseObject(archiveTask.json, EditFullRequest.class) : JSON.parseObject(archiveTask.json, RequestAdd.class);
        uploadController.setRequest(requestAdd);
        uploadController.setAvid(archiveTask.avid);
        QueryArchiveResponse.RulesBean rules = JSON.parseObject(archiveTask.jsonRules, QueryArchiveResponse.RulesBean.class);
        uploadController.setRules(rules);
    }

    /**
     * Takes the path from UploadTaskDb. avid and duration stay at 0 and no request is attached
     * until a caller sets them.
     */
    public UploadTask(Context context, long taskId, long uploadId) {
        this.taskId = taskId;
        this.uploadId = uploadId;
        SubmitArchiveTask submitArchiveTask = new SubmitArchiveTask(null, context, this.taskId);
        uploadController = new LocalArchiveTask(submitArchiveTask, context, this.taskId, uploadId);
        filePath = UploadTaskDb.getInstance(context).getTaskById(uploadId, 5).filePath;
    }

    public long getTaskId() {
        return taskId;
    }

    public long getUploadId() {
        return uploadId;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    public long getDuration() {
        return duration;
    }

    public long getAvid() {
        return avid;
    }

    public QueryArchiveResponse.RulesBean getRules() {
        return uploadController.getRules();
    }

    public void setAvid(long avid) {
        this.avid = avid;
        uploadController.setAvid(avid);
    }

    public void setRules(QueryArchiveResponse.RulesBean rules) {
        uploadController.setRules(rules);
    }

    public void setTaskStatus(int taskStatus) {
        uploadController.setState(taskStatus);
    }

    public void addListener(TaskListener listener) {
        uploadController.addListener(listener);
    }

    public void removeListener(@Nullable TaskListener listener) {
        uploadController.removeListener(listener);
    }

    public void addCallback(UploadTaskObserver callback) {
        uploadController.addCallback(callback);
    }

    public void removeCallback(@Nullable UploadTaskObserver callback) {
        uploadController.removeCallback(callback);
    }

    /**
     * Only used to pick the state-4 label; it is true whenever the controller reports isReady.
     */
    private boolean isForceUpload() {
        return uploadController.isReady();
    }

    public int getState() {
        return uploadController.getState();
    }

    public int getProgress() {
        return uploadController.getProgress();
    }

    /**
     * Forwards to setSilent on the controller; it is setPaused below that calls the controller's
     * setCancelled.
     */
    public void setCancelled(boolean isCancelled) {
        uploadController.setSilent(isCancelled);
    }

    public RequestAdd getRequest() {
        return uploadController.getRequest();
    }

    /**
     * Whatever the controller's getJson returns; getStatusText shows it for state 6.
     */
    public String getErrorMessage() {
        return uploadController.getJson();
    }

    public void setRequest(RequestAdd request) {
        uploadController.setRequest(request);
    }

    public void clearFilePath() {
        uploadController.setFilePath(null);
    }

    /**
     * True when the controller's isExpired is true; restoreTasks moves such tasks to state 4.
     */
    public boolean isRetryable() {
        return uploadController.isExpired();
    }

    /**
     * Only hands the stored path to the controller; clearFilePath passes null through the same
     * setter.
     */
    public void start() {
        uploadController.setFilePath(filePath);
    }

    public void stop() {
        uploadController.pauseUpload();
    }

    public void setPaused(boolean isPaused) {
        uploadController.setCancelled(isPaused);
    }

    /**
     * Maps the states to labels as follows: 2 is paused, 3 is failed, 4 is uploading with a
     * percentage, 6 is the controller message, 9 is a network error, 10 is a server error and 11
     * is a missing file. Any other state, including 0 and 5, returns null. Example: state 4 with
     * progress 42 and isForceUpload false gives "上传中...  42%".
     */
    public String getStatusText() {
        String text = null;
        switch (getState()) {
            case 2:
                text = "上传暂停中";
                break;
            case 3:
                text = "上传失败";
                break;
            case 4:
                if (isForceUpload()) text = "免流上传中...  " + getProgress() + "%";
                else text = "上传中...  " + getProgress() + "%";
                break;
            case 6:
                text = getErrorMessage();
                break;
            case 9:
                text = "网络错误，上传中断";
                break;
            case 10:
                text = "上传失败，服务器错误";
                break;
            case 11:
                text = "上传失败，视频文件不存在";
                break;
        }
        return text;
    }

    /**
     * Larger task ids sort first. With this.taskId 200 and task.taskId 100, the test 100 < 200
     * returns -1, so this task comes first. createTask uses the creation time as the id, so those
     * tasks list newest first.
     */
    public int compareByTime(UploadTask task) {
        long otherID = task.taskId;
        long myID = this.taskId;
        return otherID < myID ? -1 : (otherID == myID ? 0 : 1);
    }
}
