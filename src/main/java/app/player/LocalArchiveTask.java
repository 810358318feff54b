/*
 * Drives the upload step of an archive task. It wraps a VideoUploadTask restored by upload id,
 * relays its progress, pause, failure and success events to listeners, and writes each change to
 * ArchiveTaskStore through saveStatus. Once the upload has finished, setFilePath, setCancelled and
 * getState go to the delegate UploadController instead. onSuccess records the result path, marks
 * the task finished and, unless silent, passes that path to the delegate. State values are ints
 * shared with saveStatus, where 5, 6 and 7 count as finished.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.upper.archive.bean.ArchiveTaskBean;
import com.bilibili.upper.contribute.up.entity.EditFullRequest;
import com.bilibili.upper.contribute.up.entity.QueryArchiveResponse;
import com.bilibili.upper.contribute.up.entity.RequestAdd;
import com.bilibili.upper.videoup.UploadListener;
import com.bilibili.upper.videoup.UploadManager;
import com.bilibili.upper.videoup.UploadTaskObserver;
import com.bilibili.upper.videoup.VideoUploadTask;
import com.bilibili.upper.videoup.model.TaskSpeed;

import bolts.Task;
import tv.danmaku.android.log.BLog;

public class LocalArchiveTask extends UploadTaskBase {

    private String TAG = "ArchiveTaskOne";

    private Context context;
    private long taskId;

    @NonNull
    public VideoUploadTask uploader;

    private boolean finished;

    private RequestAdd request;
    private QueryArchiveResponse.RulesBean rules;

    private String filePath;
    private String resultFile;
    private long avid;
    private boolean silent = false;

    /**
     * Reads the stored row for taskId and uses its fields directly, so a row must exist.
     */
    LocalArchiveTask(UploadController delegate, Context context, long taskId) {
        super(delegate);
        this.context = context;
        this.taskId = taskId;
        ArchiveTaskBean bean = ArchiveTaskStore.getInstance(this.context).findByTaskId(taskId);
        filePath = bean.filePath;
        resultFile = bean.resultFile;
        uploader = UploadManager.getInstance(this.context.getApplicationContext()).createTaskById(bean.uploadId);
        // Listeners are attached only when a task was created, and every other method also checks
        // uploader for null. A progress of 100 marks the upload as already finished.
        if (uploader != null) {
            uploader.setTaskId(bean.uploadId);
            uploader.addUploadCallback(uploadListener);
            uploader.addTaskListener(progressListener);
            if (uploader.getProgress() == 100) {
                finished = true;
            }
        }
    }

    /**
     * Rebuilds from an older record: the file path comes from the UploadTaskDb entry for oldTaskId
     * with type 5, and resultFile stays unset until onSuccess.
     */
    LocalArchiveTask(UploadController delegate, Context context, long taskId, long oldTaskId) {
        super(delegate);
        this.context = context;
        this.taskId = taskId;
        filePath = UploadTaskDb.getInstance(context).getTaskById(oldTaskId, 5).filePath;
        uploader = UploadManager.getInstance(this.context.getApplicationContext()).createTaskById(oldTaskId);
        if (uploader != null) {
            uploader.addUploadCallback(uploadListener);
            uploader.addTaskListener(progressListener);
            if (uploader.getProgress() == 100) {
                finished = true;
            }
        }
    }

    @Override
    public void setFilePath(String filePath) {
        if (uploader != null) {
            BLog.e(TAG, "--start---");
            if (finished) {
                BLog.e(TAG, "--next---");
                delegate.setFilePath(resultFile);
            } else {
                if (!uploader.isPartExpired()) {
                    notifyListeners(4, uploader.getProgress() + "");
                } else {
                    BLog.e(TAG, "--expire---");
                    notifyListeners(4, "0");
                }
                uploader.startTask();
            }
        }
    }

    public void pauseUpload() {
        // Has no effect once the upload has finished.
        if (!finished && uploader != null) {
            uploader.cancelUpload();
        }
    }

    public void cancelUpload() {
        // Acts only while the uploader status is 1: it reports and stores code 2 before calling
        // pauseTask.
        if (uploader != null && uploader.getTaskStatus() == 1) {
            notifyListeners(2, (String) null);
            saveStatus(2);
            uploader.pauseTask();
        }
    }

    @Override
    public void setCancelled(boolean softDeleteMedia) {
        if (uploader != null) {
            // Listeners are removed before cancelling, so no further uploader events reach this
            // task; the stored row is then deleted. A finished upload leaves cancellation to the
            // delegate.
            if (!finished) {
                uploader.removeUploadCallback(uploadListener);
                uploader.removeTaskListener(progressListener);
                uploader.cancelTask(softDeleteMedia);
                ArchiveTaskStore.getInstance(context).delete(taskId, softDeleteMedia);
            } else {
                delegate.setCancelled(softDeleteMedia);
            }
        }
    }

    @Override
    public void addListener(TaskListener listener) {
        // Listeners are registered here and on the delegate, so they hear events from both steps.
        super.addListener(listener);
        delegate.addListener(listener);
    }

    @Override
    public void removeListener(TaskListener listener) {
        super.removeListener(listener);
        delegate.removeListener(listener);
    }

    RequestAdd getRequest() {
        return request;
    }

    QueryArchiveResponse.RulesBean getRules() {
        return rules;
    }

    boolean isReady() {
        // Ready only if an uploader exists, it can resume, and NetworkChecker reports the feature
        // as enabled.
        return uploader != null && uploader.isResumable() && NetworkChecker.isFeatureEnabled();
    }

    public int getProgress() {
        return uploader == null ? 0 : uploader.getProgress();
    }

    boolean isExpired() {
        // Without an uploader the task counts as expired.
        return uploader == null ? true : uploader.isPartExpired();
    }

    @Override
    public String getJson() {
        return delegate.getJson();
    }

    @Override
    public void setAvid(long avid) {
        this.avid = avid;
        delegate.setAvid(avid);
    }

    @Override
    public void setRequest(RequestAdd request) {
        this.request = request;
        delegate.setRequest(request);
    }

    void setRules(QueryArchiveResponse.RulesBean rules) {
        this.rules = rules;
    }

    void setSilent(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void setState(int state) {
        // States 5, 6 and 7 mark the task finished; any other value clears the flag so getState
        // reads the uploader again. The state is always forwarded to the delegate.
        this.state = state;
        switch (state) {
            case 5:
            case 6:
            case 7:
                finished = true;
                break;
            default:
                finished = false;
        }
        delegate.setState(state);
    }

    @Override
    public int getState() {
        // Stays 11 when there is no uploader and the task is unfinished, and also for uploader
        // status 7. For example, uploader status 3 maps to state 2 and status 4 maps to state 5.
        int taskState = 11;
        if (finished) {
            taskState = delegate.getState();
        } else if (uploader != null) {
            // maps the uploader's own status to a task state
            switch (uploader.getTaskStatus()) {
                case 0:
                    taskState = 4;
                    break;
                case 1:
                    taskState = 4;
                    break;
                case 2:
                    taskState = 3;
                    break;
                case 3:
                    taskState = 2;
                    break;
                case 4:
                    taskState = 5;
                    break;
                case 5:
                    taskState = 9;
                    break;
                case 6:
                    taskState = 10;
                    break;
                case 7:
                    break;
                default:
                    taskState = 4;
                    break;
            }
        }
        return taskState;
    }

    /**
     * Forwards uploader start, pause and finish as callback codes 1, 2 and 3, each with the task.
     */
    private final UploadTaskObserver progressListener = new UploadTaskObserver() {
        @Override
        public void onTaskStart(VideoUploadTask task) {
            notifyCallbacks(1, task);
        }

        @Override
        public void onTaskPause(VideoUploadTask task) {
            notifyCallbacks(2, task);
        }

        @Override
        public void onTaskFinish(VideoUploadTask task) {
            notifyCallbacks(3, task);
        }
    };
    private final UploadListener uploadListener = new UploadListener() {
        @Override
        public void onProgress(int progress) {
            // Every progress tick is reported with code 4 and also stored, so one background write
            // is queued per tick.
            notifyListeners(4, "" + progress);
            saveStatus(4);
        }

        @Override
        public void onSpeed(TaskSpeed speed) {

        }

        @Override
        public void onSuccess(String videoPath) {
            // An empty path is ignored, and the task stays unfinished.
            if (!TextUtils.isEmpty(videoPath)) {
                finished = true;
                resultFile = videoPath;
                saveStatus(5);
                if (!silent) {
                    delegate.setFilePath(videoPath);
                }
            }
        }

        @Override
        public void onFail(int reason, String msg) {
            // Reason 1 maps to code 1, 2 to 10, 3 to 3 and 4 to 4; any other reason maps to 3.
            // Each code is both reported and stored.
            switch (reason) {
                case 1:
                    notifyListeners(1, msg);
                    saveStatus(1);
                    break;
                case 2:
                    notifyListeners(10, msg);
                    saveStatus(10);
                    break;
                case 3:
                    notifyListeners(3, msg);
                    saveStatus(3);
                    break;
                case 4:
                    notifyListeners(4, msg);
                    saveStatus(4);
                    break;
                default:
                    notifyListeners(3, msg);
                    saveStatus(3);
                    break;
            }
        }

        @Override
        public void onPause() {
            notifyListeners(2, (String) null);
            saveStatus(2);
        }
    };

    /**
     * Loads the stored row or starts a new one, then overwrites it from the current fields. Status
     * 5, 6 or 7 stores step 2 and any other status stores step 1, which
     * SubmitArchiveTask.restoreState checks.
     */
    public void saveStatus(int status) {
        if (uploader != null) {
            ArchiveTaskBean bean = ArchiveTaskStore.getInstance(context).findByTaskId(taskId);
            if (bean == null) {
                bean = new ArchiveTaskBean();
            }
            bean.uploadId = uploader.getTaskId();
            switch (status) {
                case 5:
                case 6:
                case 7:
                    bean.currentTaskStep = 2;
                    break;
                default:
                    bean.currentTaskStep = 1;
                    break;
            }
            // resultFile and rules overwrite the row only when set, so values stored earlier
            // survive a save made before they are known.
            if (!TextUtils.isEmpty(resultFile)) {
                bean.resultFile = resultFile;
            }
            if (rules != null) {
                bean.jsonRules = JSON.toJSONString(rules);
            }
            if (request instanceof EditFullRequest) {
                bean.type = "type_edit";
            } else {
                bean.type = "type_add";
            }
            bean.taskId = taskId;
            bean.mid = BiliAccount.getInstance(context).getMid();
            bean.taskStatus = status;
            bean.filePath = filePath;
            bean.progress = uploader.getProgress();
            bean.avid = avid;
            bean.json = JSON.toJSONString(request);
            // The lambda needs an effectively final variable, and bean may be reassigned above.
            ArchiveTaskBean finalBean = bean;
            Task.callInBackground(() -> ArchiveTaskStore.getInstance(context).insert(finalBean));
        }
    }
}
