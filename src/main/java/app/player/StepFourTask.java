/*
 * Runs the fourth upload step: one signed form POST carrying uploadId and profile to an upload
 * address, authorised by the X-Upos-Auth header, whose XML reply yields the uploaded file name.
 * startUpload drives uploadChunks, which saves params and tries up to four requests while rotating
 * addresses. On an exception, uploadChunks hands over to retryUpload, which waits three seconds
 * and re-enters up to three times. Progress and failures go to the Handler as coded messages, and
 * params, status and result are stored through UploadTaskDb so resume and restore can restart from
 * the database. pause, interrupt and cancel stop the running Call from another thread through the
 * volatile fields.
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
import com.bilibili.upper.videoup.model.TaskInfoFour;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Description:第四步任务
 */
public class StepFourTask extends BaseUploadTask {
    private volatile CompleteListener listener;
    private volatile boolean useOriginalUrl = false;//强制使用上传源地址
    private volatile Context context;
    /**
     * The request now executing, which pause, interrupt and cancel read from other threads to
     * cancel it.
     */
    private volatile Call call;
    /**
     * The last parameters started with, reused by retryUpload and resume.
     */
    private volatile ConcurrentHashMap<String, String> params;
    /**
     * Set once a result arrives and never cleared, after which pause, resume, interrupt and cancel
     * leave the upload alone.
     */
    private volatile boolean completed = false;
    /**
     * pause, interrupt and cancel set this just before cancelling call. retryUpload checks it to
     * stop re-entering, and uploadChunks clears it on entry and after each completed execute.
     */
    private volatile boolean cancelled = false;
    private volatile UploadTaskDb taskDao;
    private volatile String filePath;//用户选择的文件的路径

    public StepFourTask(UploadController2 controller, Context context) {
        super(controller);
        initialStep = 4;
        this.context = context;
        this.taskDao = UploadTaskDb.getInstance(this.context);
    }

    @Override
    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void setLocalUrlMode(boolean mode) {
        this.useOriginalUrl = mode;
    }

    @Override
    public void setFilePath(@NonNull String filePath) {
        this.filePath = filePath;
    }

    public long getTaskId() {
        return this.taskId;
    }

    @Override
    public synchronized String startUpload(ConcurrentHashMap<String, String> params) {
        this.params = params;
        // Each start gets a fresh budget of three exception retries.
        retryCount = 0;

        UploadLog.logError("StepFourTask", "---params-------" + withoutAuth(params) + this);
        ConcurrentHashMap<String, String> result = uploadChunks(params);
        UploadLog.logError("StepFourTask", "----result----" + result);

        if (result != null) {
            completed = true;
            // On success the order is progress message, file-name message, database save, then
            // listener, so the listener runs after the result is stored.
            UploadMessenger.sendRemainBytes(handler, 100, 0);
            String fileName = UploadResponseParser.extractResultFileName(result.get("Key"));
            UploadMessenger.sendMessageObject(handler, 6, fileName);
            saveResult(fileName);
            if (listener != null) {
                listener.onComplete();
            }
        }
        return null;
    }

    @Override
    public boolean pause() {
        // After completion nothing changes. Otherwise the call is cancelled and the stored task
        // status set to 3; true is returned either way.
        if (!completed) {
            if (call != null && !call.isCanceled()) {
                cancelled = true;
                call.cancel();
                call = null;
                UploadLog.logError("StepFourTask", "---pause--call-");
            }

            TaskInfo info = taskDao.getTaskById(taskId, 5);
            if (info != null) {
                info.taskStatus = "3";
            }
            taskDao.saveTask(info);
        }
        return true;
    }

    @Override
    public synchronized void resume() {
        // Params held in memory come first; the database copy is used only when this instance has
        // not started yet.
        if (completed) {
            UploadLog.logError("StepFourTask", "task complete！！！");
        } else if (params != null) {
            startUpload(params);
        } else {
            ConcurrentHashMap<String, String> mParams = loadSavedParams();
            UploadLog.logError("StepFourTask", "---localparams---" + withoutAuth(mParams));
            if (mParams != null) {
                startUpload(mParams);
            } else {
                UploadLog.logError("StepFourTask", "---localparams为空!---" + mParams);
            }
        }

    }

    @Override
    public synchronized void restore() {
        TaskInfo info = taskDao.getTaskById(getTaskId(), 5);
        if (info == null) {
            Log.e("StepOneTask", "---taskinfo为空!---");
            return;
        }
        // Restarts only when the stored task is at this step, 4; any other step is logged and
        // ignored.
        if (info.currentTaskStep == this.initialStep) {
            ConcurrentHashMap<String, String> mParams = loadSavedParams();
            if (mParams != null) {
                startUpload(mParams);
            } else {
                Log.e("StepOneTask", "---localparams为空!---" + mParams);
            }
        } else {
            Log.e("StepOneTask", "---currentTaskStep--error---" + info.currentTaskStep);
        }
    }

    @Override
    public void interrupt() {
        if (completed) {
            UploadLog.logError("StepFourTask", "---interrupt-next---");
        } else if (call != null && !call.isCanceled()) {
            UploadLog.logError("StepFourTask", "---interrupt---");
            cancelled = true;
            call.cancel();
            call = null;
        }
    }

    @Override
    public boolean cancel(boolean delete) {
        // With delete set, the database rows are removed whether or not the upload finished. false
        // is returned only for a completed task.
        if (completed) {
            UploadLog.logError("StepFourTask", "---all task comlete!");
            if (delete) {
                taskDao.deleteTask(getTaskId());
            }
            return false;
        } else {
            if (delete) {
                taskDao.deleteTask(getTaskId());
            }
            if (call != null && !call.isCanceled()) {
                UploadLog.logError("StepFourTask", "---interrupt---");
                cancelled = true;
                call.cancel();
                call = null;
            }
        }

        return true;
    }

    private synchronized ConcurrentHashMap<String, String> uploadChunks(ConcurrentHashMap<String, String> params) {
        // Params are saved on every entry, each retry included, so the database holds what the
        // latest attempt used.
        saveParams(params);
        cancelled = false;
        try {
            ConcurrentHashMap<String, String> callParams = new ConcurrentHashMap<>();//上传配置参数
            // ConcurrentHashMap rejects null values, so a missing uploadId or a null profile
            // throws here and goes to the generic retry path.
            callParams.put("uploadId", params.get("uploadId"));
            String[] urls = null;
            int index = 0;
            // urls is an optional comma-separated list of alternative addresses, and index is the
            // one to start from.
            if (params.get("urls") != null) {
                urls = params.get("urls").split(",");
                if (params.get("index") != null) {
                    index = Integer.valueOf(params.get("index"));
                }
            }
            String url = params.get("url");
            String profile;
            if (HttpCallFactory.getInstance(context).commonParams == null) {
                profile = "ugcupos/st-android";
            } else {
                profile = HttpCallFactory.getInstance(context).commonParams.get("profile");
            }

            callParams.put("profile", profile);
            // The main and the alternative addresses get the same uploadId, profile and biz_id
            // query, which signRequest also folds into the signed body.
            url = url + "?uploadId=" + params.get("uploadId") + "&profile=" + profile + "&biz_id=" + params.get("biz_id");
            if (urls != null && urls.length > 0) {
                for (int i = 0; i < urls.length; i++) {
                    urls[i] = urls[i] + "?uploadId=" + params.get("uploadId") + "&profile=" + profile + "&biz_id=" + params.get("biz_id");

                }

            }

            //请求头，包含auth信息
            Map<String, String> headers = new HashMap<>();
            headers.put("X-Upos-Auth", params.get("auth"));
            //测试环境指定Host
            if (taskDao.isUat()) {
                headers.put("Host", "upos-hz-uat.acgvideo.com");
            }
            String message = "";
            // resultCode and message keep the last failure, which is reported once after all
            // attempts.
            int resultCode = 13;
            int err = 0;//上传失败次数
            int max = 4;//最多尝试次数
            int i = 0;
            String uploadUrl = url;
            // Up to four HTTP attempts per entry. Only non-200 replies count in err, and after
            // every second such failure index moves to the next address, wrapping round. For
            // example, three addresses from index 0 give attempts on 0, 0, 1, 1.
            while (i + 1 <= max) {
                if (urls != null && urls.length > 0) {
                    if (err % 2 == 0 && (err / 2) >= 1) {//每失败2次更换一次上传地址
                        index = (index + 1) % urls.length;
                    }
                    uploadUrl = urls[index];
                }
                // useOriginalUrl overrides rotation and sends to the main url.
                if (useOriginalUrl) {
                    uploadUrl = url;
                }
                // Checked before every attempt; an offline device stops at once and the retry
                // budget is reset.
                if (!isNetworkAvailable()) {
                    UploadMessenger.sendMessageObject(handler, 15, "网络错误，上传中断");
                    retryCount = 0;
                    UploadLog.logError("StepFourTask", "---network--check--fasle-");
                    return null;
                }
                call = HttpCallFactory.getInstance(context).postForm(uploadUrl, callParams, headers);
                // A cancelled call or a network failure throws here and is handled by the catch
                // blocks, not by this loop.
                Response response = call.execute();
                //网络错误在catch中捕获
                cancelled = false;
                if (response != null && response.code() == 200) {
                    retryCount = 0;
                    // string() reads and closes the body. The XML becomes a key/value map whose
                    // Key entry startUpload reads.
                    ConcurrentHashMap<String, String> result = UploadResponseParser.parseXmlToMap(response.body().string());
                    UploadLog.logError("StepFourTask", "---->" + result);

                    return result;
                } else {
                    if (response == null) {
                        UploadLog.logError("StepFourTask", "---3---");
                        resultCode = 15;
                        message = "网络错误，上传中断";
                    } else {
                        UploadLog.logError("StepFourTask", "---4---");
                        resultCode = 13;
                        message = "上传失败，服务器错误";
                        //上报上传失败
                        String upLoadIP = call.request().url().toString();
                        UploadEvents.reportUploadInterfaceFail(UploadResponseParser.extractResultFileName(uploadUrl), upLoadIP, response.code() + "");
                        response.close();
                        err++;
                    }
                }
                i++;
            }
            UploadMessenger.sendMessageObject(handler, resultCode, message);
            return null;
        } catch (ConnectException connectException) {
            UploadLog.logError("StepFourTask", "---ConnectException retry ---" + Log.getStackTraceString(connectException));
            return retryUpload();
        } catch (UnknownHostException notNetWorkException) {
            //无网络：UnknownHostException
            UploadLog.logError("StepFourTask", "---UnknownHostException retry ---" + Log.getStackTraceString(notNetWorkException));
            return retryUpload();
        } catch (SocketTimeoutException timeoutException) {
            UploadLog.logError("StepFourTask", "---SocketTimeoutException retry ---" + Log.getStackTraceString(timeoutException));
            return retryUpload();
        } catch (IOException exception) {
            UploadLog.logError("StepFourTask", "----IOException exception--" + Log.getStackTraceString(exception));
            return retryUpload();
        } catch (Exception e) {
            UploadLog.logError("StepFourTask", "----exception--" + Log.getStackTraceString(e));
            return retryUpload();
        }

    }

    /**
     * Each call spends one of three retries, sleeps three seconds, then re-enters uploadChunks
     * with the stored params, whose own failures can come back here. cancelled is checked both
     * before and after the sleep, so a pause during the wait stops the retry. null is returned
     * whenever no retry result exists.
     */
    private ConcurrentHashMap<String, String> retryUpload() {
        ConcurrentHashMap<String, String> result = null;
        if (!isNetworkAvailable()) {
            UploadMessenger.sendMessageObject(handler, 15, "网络错误，上传中断");
            retryCount = 0;
            UploadLog.logError("StepFourTask", "---network--retry--fasle-");
        } else {
            // After three retries code 11 is sent and the counter is reset for the next start.
            if (retryCount >= 3) {
                UploadMessenger.sendMessageObject(handler, 11, "上传失败");
                retryCount = 0;
            } else {
                retryCount++;
                if (!cancelled) {
                    try {
                        Thread.sleep(3 * 1000);
                    } catch (InterruptedException e) {
                        UploadLog.logError("StepFourTask", "----retry-----exception--" + e.getMessage());
                    }
                    if (!cancelled) {
                        result = uploadChunks(params);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 保存结果到数据库
     */
    private void saveResult(String result) {
        // Writes two records, both with status 4: the step-four record with url, uploadId, biz_id
        // and auth, and the task summary with the file name as result.
        if (params != null) {
            TaskInfoFour mTaskInfo = new TaskInfoFour();
            mTaskInfo.taskId = getTaskId();
            mTaskInfo.url = params.get("url");
            mTaskInfo.uploadId = params.get("uploadId");
            mTaskInfo.bizid = params.get("biz_id");
            mTaskInfo.auth = params.get("auth");
            mTaskInfo.taskStatus = "4";
            taskDao.saveTask(mTaskInfo);

            TaskInfo info = new TaskInfo();
            info.currentTaskStep = 4;
            info.taskId = getTaskId();
            info.taskStatus = "4";
            info.result = result;//视频上传结果，视频名称
            info.filePath = filePath;
            // The filePath set by setFilePath wins and params path is the fallback. File.length
            // gives 0 for a file that no longer exists.
            if (TextUtils.isEmpty(info.filePath)) {
                info.filePath = params.get("path");
            }
            if (!TextUtils.isEmpty(info.filePath)) {
                File file = new File(info.filePath);
                info.fileSize = file.length() + "";
            }
            taskDao.saveTask(info);
        }
    }

    /**
     * 从数据库中获取参数
     */
    private ConcurrentHashMap<String, String> loadSavedParams() {
        long taskid = getTaskId();
        // The lookup with type 4 is cast to TaskInfoFour, where saveParams stored the params as
        // fastjson text.
        TaskInfoFour mTaskInfo = (TaskInfoFour) taskDao.getTaskById(taskid, 4);
        if (mTaskInfo == null) {
            return null;
        }
        String params = mTaskInfo.params;
        if (params != null) {
            // The anonymous TypeReference keeps the generic type, so fastjson builds a
            // ConcurrentHashMap of strings.
            return JSON.parseObject(params, new TypeReference<ConcurrentHashMap<String, String>>() {
            });
        }
        return null;
    }

    /**
     * 保存参数到数据库中
     */
    private void saveParams(ConcurrentHashMap<String, String> params) {
        if (params != null) {
            TaskInfoFour mTaskInfo = new TaskInfoFour();
            String json = JSON.toJSONString(params);
            mTaskInfo.params = json;
            mTaskInfo.taskId = getTaskId();
            taskDao.saveTask(mTaskInfo);

            // The stored summary is updated in place when present, so fields not set here keep
            // their values; its status becomes 1.
            TaskInfo info = taskDao.getTaskById(getTaskId(), 5);
            if (null == info) {
                info = new TaskInfo();
            }
            info.currentTaskStep = 4;
            info.taskId = getTaskId();
            info.filePath = filePath;
            if (TextUtils.isEmpty(info.filePath)) {
                info.filePath = params.get("path");
            }
            if (!TextUtils.isEmpty(info.filePath)) {
                File file = new File(info.filePath);
                info.fileSize = file.length() + "";
            }
            info.taskStatus = "1";
            taskDao.saveTask(info);
        }
    }

    /**
     * 去掉auth后的参数副本，用于日志输出
     */
    private static Map<String, String> withoutAuth(Map<String, String> params) {
        // Works on a copy, so logging drops auth without changing the params used for the upload.
        if (params == null) {
            return null;
        }
        Map<String, String> copy = new HashMap<>(params);
        copy.remove("auth");
        return copy;
    }

    public void setListener(CompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Called on the uploading thread after a successful result has been saved.
     */
    public interface CompleteListener {
        void onComplete();
    }
}
