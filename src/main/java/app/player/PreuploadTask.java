/*
 * Runs the first step of a chained upload: it persists the request parameters, sends a preupload
 * request, and turns the JSON reply into a parameter map for the next task. startUpload calls
 * requestPreupload, which loops over HTTP attempts and, on an exception, goes through
 * retryRequest, which calls requestPreupload again after a pause. Once the request succeeds, the
 * delegated flag is set and pause, resume, interrupt, restore and cancel are forwarded to
 * nextTask. State is shared across threads through volatile fields and synchronized methods, and
 * the saved task records let resume and restore rebuild the parameters.
 */
package app.player;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.bilibili.upper.videoup.model.TaskInfo;
import com.bilibili.upper.videoup.model.TaskInfoOne;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PreuploadTask extends BaseUploadTask {

    private static final String TAG = "StepOneTask";

    /**
     * Database handle fetched once in the constructor; every read and write of the task records
     * goes through it.
     */
    private volatile UploadTaskDb taskDb;

    private volatile Context context;

    private volatile String filePath;

    /**
     * Set once the preupload succeeds, or when restore finds a later step; from then on every
     * lifecycle call goes straight to nextTask.
     */
    private volatile boolean delegated = false;

    /**
     * Set through setLocalUrlMode and passed as the last argument of every request built by
     * HttpCallFactory.
     */
    private volatile boolean debug = false;

    // 是否取消了任务
    private volatile boolean cancelled = false;

    /**
     * File name taken from upos_uri on success; when empty, getUposUri reloads it from the stored
     * task record.
     */
    private volatile String uposUri;

    /**
     * Parameters of the last start, reused by resume and by retryRequest when it sends the request
     * again.
     */
    private volatile ConcurrentHashMap<String, String> params;

    private volatile String bizId;

    /**
     * Call in flight, held so that pause, interrupt and cancel on another thread can cancel the
     * blocking execute.
     */
    private volatile okhttp3.Call call;

    /**
     * Static, so once the isUat branch replaces it, every later instance also uses the replaced
     * address.
     */
    private static String preuploadUrl = "https://member.upload.example/preupload";

    /**
     * 文件预上传任务
     * @param controller 上传控制器
     * @param context 上下文 获取上传数据库
     */
    public PreuploadTask(UploadController2 controller, Context context) {
        super(controller);
        // restore compares the stored currentTaskStep with this value to decide whether this task
        // or nextTask resumes, and saveTaskInfo writes step 1 to match.
        initialStep = 1;
        this.context = context;
        taskDb = UploadTaskDb.getInstance(context);
    }

    /**
     * This setter and the three that follow also push their value into nextTask, so nextTask must
     * already be assigned before any of them is called.
     */
    @Override
    public void setTaskId(long taskId) {
        this.taskId = taskId;
        nextTask.setTaskId(this.taskId);
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
        nextTask.setHandler(handler);
    }

    @Override
    public void setLocalUrlMode(boolean localUrl) {
        this.debug = localUrl;
        nextTask.setLocalUrlMode(localUrl);
    }

    @Override
    public void setFilePath(@NonNull String filePath) {
        this.filePath = filePath;
        nextTask.setFilePath(filePath);
    }

    /**
     * Loads the value from the stored task record only when it is empty, so a task rebuilt after a
     * restart can still report it.
     */
    public String getUposUri() {
        if (TextUtils.isEmpty(uposUri)) {
            TaskInfo info = taskDb.getTaskById(getTaskId(), 5);
            if (info != null) {
                uposUri = info.result;
            }
        }
        return uposUri;
    }

    public String getBizId() {
        return bizId;
    }

    public long getTaskId() {
        return taskId;
    }


    @Override
    public synchronized String startUpload(final ConcurrentHashMap<String, String> params) {
        this.params = params;
        retryCount = 0;
        UploadLog.logError(TAG, "----start----" + this);
        ConcurrentHashMap result = requestPreupload(params);
        UploadLog.logError(TAG, "----result----" + (result == null ? null : result.keySet()));
        if (result != null) {

            delegated = true;
            handler.sendEmptyMessage(1);
            File file = new File(filePath);
            // Reports the remaining-bytes value for the file at filePath to the handler before the
            // next step starts.
            UploadMessenger.sendRemainBytes(handler, 0, file.length());

            return nextTask.startUpload(result);
        }
        return null;
    }

    @Override
    public boolean pause() {

        // After delegation only nextTask holds live work, so this task's own call and record are
        // left alone.
        if (delegated) {
            return nextTask.pause();
        }
        if (call != null && !call.isCanceled()) {
            cancelled = true;
            call.cancel();
            call = null;
        }

        // The stored record is marked with status "3" whether or not a call was actually
        // cancelled.
        TaskInfo info = taskDb.getTaskById(taskId, 5);
        if (info != null) {
            info.taskStatus = "3";
        }
        taskDb.saveTask(info);
        return true;
    }

    @Override
    public synchronized void resume() {


        // A delegated task resumes in the next step; otherwise the in-memory parameters are used
        // first, and the stored ones are loaded only when the map is null, for example after a
        // restart.
        if (delegated) {
            UploadLog.logError(TAG, "---resume-next---");

            nextTask.resume();
            return;
        }
        if (params != null) {
            this.startUpload(params);
            return;
        }

        ConcurrentHashMap<String, String> preuploadResult = loadLocalParams();
        UploadLog.logError(TAG, "---localparams---" + preuploadResult);
        if (preuploadResult != null) {
            params = preuploadResult;
            this.startUpload(preuploadResult);
        } else {
            UploadLog.logError(TAG, "---localparams为空!---" + preuploadResult);
        }

    }

    @Override
    public void interrupt() {

        if (delegated) {
            UploadLog.logError(TAG, "---interrupt-next---");
            nextTask.interrupt();
            return;
        }
        // Unlike pause, this only cancels the call and leaves the stored record untouched.
        if (call != null && !call.isCanceled()) {
            UploadLog.logError(TAG, "---interrupt---");
            cancelled = true;
            call.cancel();
            call = null;

        }


    }


    @Override
    public synchronized void restore() {
        TaskInfo info = taskDb.getTaskById(getTaskId(), 5);

        // If the record still shows the step written by saveTaskInfo, the preupload is redone from
        // the saved parameters; any other step means the preupload had already finished.
        if (info.currentTaskStep == initialStep) {

            ConcurrentHashMap<String, String> preuploadResult = loadLocalParams();
            if (preuploadResult != null) {
                params = preuploadResult;
                this.startUpload(preuploadResult);
            } else {
                UploadLog.logError(TAG, "---localparams为空!---" + preuploadResult);
            }


        } else {
            delegated = true;
            nextTask.restore();
        }

    }

    @Override
    public boolean cancel(boolean delete) {
        boolean success = true;
        if (delegated) {

            UploadLog.logError(TAG, "---cancel-next---");

            success = nextTask.cancel(delete);
            return success;
        }
        if (delete) {
            taskDb.deleteTask(getTaskId());
        }

        if (call != null && !call.isCanceled()) {
            cancelled = true;
            call.cancel();
            call = null;
        } else {
            success = false;
        }

        return success;
    }

    synchronized private ConcurrentHashMap<String, String> requestPreupload(ConcurrentHashMap<String, String> params) {

        String resultData;
        // Saved before the network call, so an interrupted preupload can be restarted by
        // loadLocalParams.
        saveTaskInfo(params);



        // Cleared on every attempt, including recursive ones from retryRequest, which checks it
        // after its pause first.
        cancelled = false;
        ConcurrentHashMap preuploadResult = null;
        try {

            UploadLog.logError(TAG, "---1---" );

            Map<String, String> headers = null;
            // In this mode the request goes to a fixed address, and a Host header carries the
            // usual host name.
            if (taskDb.isUat()) {
                preuploadUrl = "https://172.18.35.12/preupload";
                headers = new HashMap<>();
                headers.put("Host", "member.upload.example");
            }

            UploadLog.logError(TAG, "---2---" );

            // retry is checked as 1, 2, 3 and 4, so there are at most four attempts in a row for
            // non-200 responses, with no pause between them.
            int retry = 1;
            String errorMsg = "";
            int messageCode = 13;
            while (retry <= 4) {
                retry++;
                // With no network it reports the error and returns null at once, skipping the
                // retry path.
                if (!isNetworkAvailable()) {
                    UploadMessenger.sendMessageObject(handler, 15, "网络错误，上传中断");
                    retryCount = 0;
                    UploadLog.logError(TAG, "---network--check--fasle-");
                    return null;
                }

                call = HttpCallFactory.getInstance(context).get(preuploadUrl, params, headers, debug);

                UploadLog.logError(TAG, "---call---" + call);

                okhttp3.Response response = call.execute();
                cancelled = false;
                // Any field missing from the JSON throws, which lands in the generic Exception
                // catch and so goes through retryRequest.
                if (response != null && response.code() == 200) {
                    retryCount = 0;

                    resultData = response.body().string();
                    final JSONObject res = new JSONObject(resultData);
                    int ok = res.getInt("OK");
                    if (ok == 0) {
                        UploadLog.logError(TAG, "---info---" + res.getString("info"));
                    }

                    preuploadResult = new ConcurrentHashMap<String, String>();
                    preuploadResult.put("upos_uri", res.getString("upos_uri"));
                    uposUri = UploadResponseParser.extractResultFileName(res.getString("upos_uri"));
                    preuploadResult.put("endpoint", res.getString("endpoint"));
                    preuploadResult.put("endpoints", UploadResponseParser.joinJsonArray(res.getString("endpoints")));
                    preuploadResult.put("biz_id", res.getString("biz_id"));
                    bizId = res.getString("biz_id");
                    preuploadResult.put("auth", res.getString("auth"));
                    // Path comes from the field rather than the argument; on the retry path both
                    // are the same map because retryRequest passes the field.
                    preuploadResult.put("path", this.params.get("path"));
                    preuploadResult.put("chunk_size", res.getString("chunk_size"));
                    preuploadResult.put("chunk_retry", res.getString("chunk_retry"));
                    preuploadResult.put("chunk_retry_delay", res.getString("chunk_retry_delay"));

                    return preuploadResult;
                } else {
                    if (response == null) {
                        UploadLog.logError(TAG, "---3---" );

                        errorMsg = "网络错误，上传中断";
                        messageCode = 15;
                    } else {
                        UploadLog.logError(TAG, "---4---" );

                        errorMsg = "上传失败，服务器错误";
                        messageCode = 13;
                        UploadEvents.reportUploadInterfaceFail("preupload", call.request().url().toString(), response.code() + "");
                        response.close();
                    }
                }
            }

            // Reached only after four unsuccessful responses; the message for the last failure is
            // sent and null is returned.
            UploadMessenger.sendMessageObject(handler, messageCode, errorMsg);

        } catch (ConnectException e) {
            UploadLog.logError(TAG, "---ConnectException retry ---" + Log.getStackTraceString(e));

            preuploadResult = retryRequest();
        } catch (UnknownHostException e) {
            UploadLog.logError(TAG, "---UnknownHostException retry ---" + Log.getStackTraceString(e));

            preuploadResult = retryRequest();
        } catch (SocketTimeoutException e) {

            UploadLog.logError(TAG, "---SocketTimeoutException retry ---" + Log.getStackTraceString(e));

            preuploadResult = retryRequest();

        } catch (IOException e) {
            UploadLog.logError(TAG, "----IOException exception--" + Log.getStackTraceString(e));
            preuploadResult = retryRequest();
        } catch (Exception e) {

            UploadLog.logError(TAG, "----exception--" + Log.getStackTraceString(e));

            preuploadResult = retryRequest();
        }


        return preuploadResult;
    }


    // 网络可用且未取消时，间隔3秒重新请求，最多重试3次
    private ConcurrentHashMap<String, String> retryRequest() {

        ConcurrentHashMap<String, String> preuploadResult = null;
        if (!isNetworkAvailable()) {
            UploadMessenger.sendMessageObject(handler, 15, "网络错误，上传中断");
            retryCount = 0;
            UploadLog.logError(TAG, "---network--retry--fasle-");
        } else {
            if (retryCount >= 3) {
                UploadMessenger.sendMessageObject(handler, 11, "上传失败");
                retryCount = 0;
            } else {
                retryCount ++;
                // Checked both before and after the sleep, so a cancel arriving during the
                // 3-second wait stops the next request.
                if(cancelled) {
                    return null;
                }
                try {

                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    UploadLog.logError(TAG, "----retry-----exception--" + e.getMessage());
                }
                if (cancelled) {
                    return null;
                }
                preuploadResult = requestPreupload(params);
            }
        }
        return preuploadResult;
    }


    /**
     * Rebuilds the parameter map that saveTaskInfo stored as JSON, or returns null when no record
     * or parameters exist.
     */
    private ConcurrentHashMap<String, String> loadLocalParams() {
        long oId = getTaskId();
        TaskInfoOne info = (TaskInfoOne) taskDb.getTaskById(
                oId,
                1);
        if (info == null) return null;
        if (info.params != null) {
            return JSON.parseObject(info.params, new TypeReference<ConcurrentHashMap<String, String>>() {
            });
        }
        return null;
    }


    /**
     * Writes two records: one holding the serialized parameters, and one carrying step, file path,
     * size and status "1".
     */
    private void saveTaskInfo(ConcurrentHashMap<String, String> result) {


        if (result == null) {
            return;
        }

        TaskInfoOne info = new TaskInfoOne();
        info.params = JSON.toJSONString(result);
        info.taskId = getTaskId();
        taskDb.saveTask(info);


        TaskInfo info2 = taskDb.getTaskById(getTaskId(), 5);
        if (info2 == null) {
            info2 = new TaskInfo();
        }
        info2.currentTaskStep = 1;
        info2.taskId = getTaskId();

        info2.filePath = filePath;
        // When filePath was never set, the "path" parameter is used instead so that the file size
        // can still be recorded.
        if (TextUtils.isEmpty(info2.filePath))
            info2.filePath = result.get("path");
        if (!TextUtils.isEmpty(info2.filePath)) {
            info2.fileSize = new File(info2.filePath).length() + "";
        }
        info2.taskStatus = "1";
        taskDb.saveTask(info2);
    }
}
