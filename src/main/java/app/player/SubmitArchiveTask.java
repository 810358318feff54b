/*
 * Runs the submit step of an archive task. Given the uploaded video's file name, it writes the
 * name into the request's last video and posts the request as JSON to the edit or add endpoint.
 * Success sets state 7 and removes the task. Failure sets state 6, shows a notification and stores
 * the request, error message and status as step 2, which restoreState reads back when the task is
 * rebuilt. setRequest must come before setFilePath, because submit reads the request's video list.
 */
package app.player;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.OkRetroGeneralCallback;
import com.bilibili.okretro.ServiceFactory;
import com.bilibili.upper.activity.ArchiveManagerActivity;
import com.bilibili.upper.archive.bean.ArchiveTaskBean;
import com.bilibili.upper.contribute.up.api.ArchiveApiService;
import com.bilibili.upper.contribute.up.entity.EditFullRequest;
import com.bilibili.upper.contribute.up.entity.RequestAdd;
import com.bilibili.upper.contribute.up.entity.ResultAdd;
import com.bilibili.upper.contribute.up.ui.ManuscriptEditFragment;

import java.util.Date;
import java.util.List;

import bolts.Task;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import tv.danmaku.android.log.BLog;

public class SubmitArchiveTask extends UploadTaskBase {

    private String TAG = "ArchiveTaskTwo";
    @NonNull
    private Context context;
    private long taskId;

    @Nullable
    private RequestAdd request;

    @Nullable
    private String resultFile;

    @Nullable
    private String errorMsg;

    private long avid;
    private boolean submitting;

    private boolean finished;

    SubmitArchiveTask(UploadController uploadController, @NonNull Context context, long taskId) {
        super(uploadController);
        this.context = context;
        this.taskId = taskId;
        restoreState();
    }

    private void restoreState() {
        ArchiveTaskBean bean = ArchiveTaskStore.getInstance(context).findByTaskId(taskId);
        // Restores only rows already at step 2; otherwise state keeps the value it had in
        // UploadTaskBase.
        if (bean != null && bean.currentTaskStep == 2) {
            state = bean.taskStatus;
            if (!TextUtils.isEmpty(bean.errorMsg)) {
                errorMsg = bean.errorMsg;
            }
        }
    }

    @Override
    public void setFilePath(String filePath) {
        BLog.e(TAG, "--start---");
        // A finished task or a request in flight ignores further file paths. Every failure clears
        // submitting, so a later call can retry.
        if (finished) {
            BLog.e(TAG, "-----task---already---complete---");
        } else if (submitting) {
            BLog.e(TAG, "-----task---already---start---");
        } else {
            finish(filePath);
        }
    }

    @Override
    public void setCancelled(boolean softDeleteMedia) {
        ArchiveTaskStore.getInstance(context).delete(taskId, softDeleteMedia);
    }

    private void finish(String filename) {
        resultFile = filename;
        setVideoFilename(filename);
        submit();
    }

    private void setVideoFilename(String filename) {
        final List<ManuscriptEditFragment.Video> videos = request.videos;
        // The file name goes to the last video, so the request needs at least one video.
        videos.get(videos.size() - 1).filename = filename;
        request.videos = videos;
    }

    private void submit() {
        // Set before enqueueing, so a second setFilePath during the request is ignored.
        submitting = true;
        if (request instanceof EditFullRequest) {
            final EditFullRequest requestEdit = (EditFullRequest) this.request;
            // The edit request is sent as a UTF-8 JSON body together with the account's access
            // key.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), JSON.toJSONString(requestEdit));
            ServiceFactory.createService(ArchiveApiService.class).editArchive(
                    BiliAccount.getInstance(context.getApplicationContext()).getAccessKey(), requestBody
            ).enqueue(new OkRetroGeneralCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The raw callback value is cast to a GeneralResponse before handling.
                    handleResponse((GeneralResponse) o);
                }

                public void handleResponse(GeneralResponse<String> result) {
                    submitting = false;
                    // A null response counts as a failure with the generic message.
                    if (result == null) {
                        state = 6;
                        errorMsg = "提交失败";
                        notifyListeners(6, errorMsg);
                        notifyFailure(errorMsg);
                        saveFailure(errorMsg);
                        BLog.e(TAG, "---submitFail-result-null-");
                    } else if (result.code == 0) {
                        // On code 0 the task is removed from UploadTaskManager and listeners get
                        // state 7 with no message.
                        finished = true;
                        state = 7;
                        UploadTaskManager.getInstance(context).deleteTask(taskId);
                        notifyListeners(7, (String) null);
                        BLog.e(TAG, "---submitSuccess-");
                    } else {
                        state = 6;
                        errorMsg = "提交失败:" + result.message;
                        notifyListeners(6, errorMsg);
                        notifyFailure(errorMsg);
                        saveFailure(errorMsg);
                        BLog.e(TAG, "---submitFail-");
                    }
                }

                @Override
                public void onError(Throwable t) {
                    submitting = false;
                    state = 6;
                    errorMsg = "提交失败:" + t.getMessage();
                    notifyListeners(6, errorMsg);
                    notifyFailure(errorMsg);
                    saveFailure(errorMsg);
                    BLog.e(TAG, "---submitFail-");
                }

                @Override
                public boolean isCancel() {
                    // The callback is skipped only while context is null.
                    return context == null;
                }
            });
        } else {
            // The add request follows the same handling as the edit branch; only the endpoint and
            // the response type differ.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), JSON.toJSONString(request));
            ServiceFactory.createService(ArchiveApiService.class).add(
                    BiliAccount.getInstance(context.getApplicationContext()).getAccessKey(), requestBody
            ).enqueue(new OkRetroGeneralCallback() {
                @Override
                public void onSuccess(Object o) {
                    handleResponse((GeneralResponse) o);
                }

                public void handleResponse(GeneralResponse<ResultAdd> result) {
                    submitting = false;
                    if (result == null) {
                        state = 6;
                        errorMsg = "提交失败";
                        notifyListeners(6, errorMsg);
                        notifyFailure(errorMsg);
                        saveFailure(errorMsg);
                        BLog.e(TAG, "---submitFail-result-null-");
                    } else if (result.code == 0) {
                        finished = true;
                        state = 7;
                        UploadTaskManager.getInstance(context).deleteTask(taskId);
                        notifyListeners(7, (String) null);
                        BLog.e(TAG, "---submitSuccess-");
                    } else {
                        state = 6;
                        errorMsg = "提交失败:" + result.message;
                        notifyListeners(6, errorMsg);
                        notifyFailure(errorMsg);
                        saveFailure(errorMsg);
                        BLog.e(TAG, "---submitFail-");
                    }
                }

                @Override
                public void onError(Throwable t) {
                    submitting = false;
                    state = 6;
                    errorMsg = "提交失败:" + t.getMessage();
                    notifyListeners(6, errorMsg);
                    notifyFailure(errorMsg);
                    saveFailure(errorMsg);
                    BLog.e(TAG, "---submitFail-");
                }

                @Override
                public boolean isCancel() {
                    return context == null;
                }
            });
        }
    }

    private void saveFailure(String errorMsg) {
        // Loads the stored row or creates one and marks it step 2 with status 6, so restoreState
        // recovers the failure and its message. The errorMsg parameter hides the field of the same
        // name.
        ArchiveTaskBean bean = ArchiveTaskStore.getInstance(context).findByTaskId(taskId);
        if (bean == null) {
            bean = new ArchiveTaskBean();
        }
        bean.currentTaskStep = 2;
        bean.taskStatus = 6;
        bean.avid = avid;
        bean.json = JSON.toJSONString(request);
        bean.mid = BiliAccount.getInstance(context).getMid();
        if (!TextUtils.isEmpty(resultFile)) {
            bean.resultFile = resultFile;
        }
        if (!TextUtils.isEmpty(errorMsg)) {
            bean.errorMsg = errorMsg;
        }
        if (request instanceof EditFullRequest) {
            bean.type = "type_edit";
        } else {
            bean.type = "type_add";
        }
        ArchiveTaskBean finalBean = bean;
        Task.callInBackground(() -> ArchiveTaskStore.getInstance(context).insert(finalBean));
    }

    private void notifyFailure(String msg) {
        Intent intent = new Intent(context, ArchiveManagerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent brings ArchiveManagerActivity to the top of its task. The fixed request code
        // 4943 with FLAG_UPDATE_CURRENT makes repeated failures reuse one PendingIntent and update
        // it in place.
        PendingIntent pi = PendingIntent.getActivity(context, 4943, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Date date = new Date();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, NotificationChannels.getChannelId(context))
                .setAutoCancel(true).setContentTitle("提交失败")
                .setTicker("提交失败")
                .setContentText(msg).setSmallIcon(ResourceIds.Drawables.ic_notify_msg)
                .setWhen(date.getTime()).setContentIntent(pi);
        // BigTextStyle shows the full error message when the notification is expanded.
        builder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle("提交失败").bigText(msg));
        Notification notification = builder.build();
        NotificationHelper.post(context, 4884, notification);

    }

    @Override
    public void setRequest(RequestAdd request) {
        this.request = request;
    }

    @Override
    public void setAvid(long avid) {
        this.avid = avid;
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String getJson() {
        return errorMsg;
    }

    @Override
    public int getState() {
        return state;
    }
}
