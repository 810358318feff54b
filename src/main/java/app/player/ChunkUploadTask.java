/*
 * Runs the second upload step. It posts an initiation request for the file to one of several
 * endpoints, parses the XML reply into a parameter map, and passes that map to the next step in
 * the chain. Parameters are saved to the task store before each attempt, so resume and restore can
 * rerun the step later. Once the step succeeds the delegated flag is set, and later pause, resume,
 * interrupt and cancel calls are forwarded to the next step. Non-200 replies are tried at most
 * four times per run, and exceptions rerun the whole step up to three times after a three-second
 * pause unless the call was cancelled.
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
import com.bilibili.upper.videoup.model.TaskInfoTwo;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

public class ChunkUploadTask extends BaseUploadTask {

    /**
     * Last parameter map given to startUpload or loaded from the store; retryUpload reruns with
     * it, and resume reuses it when it is set.
     */
    private volatile ConcurrentHashMap<String,String> params;
    private volatile UploadTaskDb taskStore;
    /**
     * Set once this step has produced its result, or when restore finds the stored step is past
     * this one; from then on control calls go to nextTask.
     */
    private volatile boolean delegated = false;
    /**
     * The in-flight HTTP request, kept so pause, interrupt and cancel can cancel it from another
     * thread.
     */
    private volatile Call call;
    /**
     * Set when a request is cancelled on purpose, so retryUpload gives up instead of retrying;
     * cleared at the start of each run and after each response.
     */
    private volatile boolean interrupted = false;
    private volatile Context context;
    private volatile String filePath;
    private volatile boolean localUrlMode;

    public ChunkUploadTask(UploadController2 nextTask, Context context) {
        super(nextTask);
        // Step number 2 matches the currentTaskStep that saveLocalParams writes, and restore
        // compares against it to decide whether to rerun this step.
        this.initialStep = 2;
        this.context = context;
        this.taskStore = UploadTaskDb.getInstance(context);
    }

    /**
     * Each setter stores the value and forwards it down the chain, so every step shares the same
     * task id, handler, mode and file; nextTask must not be null.
     */
    @Override
    public void setTaskId(long taskId) {
        this.taskId = taskId;
        this.nextTask.setTaskId(taskId);
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
        this.nextTask.setHandler(handler);
    }

    @Override
    public void setLocalUrlMode(boolean localUrlMode) {
        this.localUrlMode = localUrlMode;
        this.nextTask.setLocalUrlMode(localUrlMode);
    }

    @Override
    public void setFilePath(@NonNull String filePath) {
        this.filePath = filePath;
        this.nextTask.setFilePath(filePath);
    }

    public long getTaskId() {
        return this.taskId;
    }

    @Override
    public synchronized String startUpload(ConcurrentHashMap<String, String> params) {
        this.params = params;
        // A fresh call starts with no retries counted; retryUpload increments this across its
        // recursive reruns.
        retryCount = 0;

        UploadLog.logError("StepTwoTask","----start----" + this);
        // Blocks on the network, retries included; a null result means the failure was already
        // reported through the handler.
        params = uploadChunks(params);
        UploadLog.logError("StepTwoTask","----result----" + (params == null ? null : params.keySet()));
        String result = null;
        if (params != null){
            // Delegation is marked before message 2 is sent and the next step starts, so control
            // calls made while the next step runs reach it rather than this one.
            delegated = true;
            this.handler.sendEmptyMessage(2);
            //上传成功后启动下一步骤上传
            result = nextTask.startUpload(params);
        }
        // Either the next step's result, or null if this step failed or was stopped.
        return result;
    }

    @Override
    public boolean pause() {
        boolean result  = true;
        // Before delegation, pausing cancels the live request and flags it as interrupted so the
        // resulting exception is not retried, then writes status 3 to the stored task.
        if (delegated){
            result = nextTask.pause();
        } else {
            if (call != null && !call.isCanceled()) {
                interrupted = true;
                call.cancel();
            }

            TaskInfo task = taskStore.getTaskById(taskId, 5);
            if (task != null) {
                task.taskStatus = "3";
            }
            taskStore.saveTask(task);
        }
        return result;
    }

    @Override
    public synchronized void resume() {

        // Three cases: forward to the next step, rerun with the in-memory params, or reload the
        // params saved by saveLocalParams when none are held in memory.
        if (delegated){
            UploadLog.logError("StepTwoTask","---resume-next---");
            nextTask.resume();
        }else if (params != null){
            startUpload(params);
        } else {
            ConcurrentHashMap<String,String> params = loadLocalParams();
            UploadLog.logError("StepTwoTask","---localparams---" + (params == null ? null : params.keySet()));
            if (params != null){
                this.params = params;
                // Clears a leftover cancel flag so a failure in the rerun can still be retried.
                interrupted = false;
                startUpload(params);
            } else {
                UploadLog.logError("StepTwoTask","---localparams为空!---");
            }
        }
    }

    @Override
    public synchronized void restore() {
        TaskInfo task = taskStore.getTaskById(getTaskId(), 5);

        // initialStep is 2 here. A stored step of 2 means this step never finished, so it reruns
        // from the saved params; any other value hands restoration to the next step.
        if (task.currentTaskStep == initialStep) {

            ConcurrentHashMap<String, String> params = loadLocalParams();
            if (params != null) {
                this.params = params;
                startUpload(params);
            } else {
                Log.e("StepOneTask", "---localparams为空!---" + params);
            }
        } else {
            delegated = true;
            nextTask.restore();
        }
    }

    @Override
    public void interrupt() {
        // Unlike pause, this leaves the stored status untouched and drops the call reference after
        // cancelling.
        if (delegated){
            UploadLog.logError("StepTwoTask","---interrupt-next---");
            nextTask.interrupt();
        } else {
            if (call != null) {
                if (!call.isCanceled()) {
                    UploadLog.logError("StepTwoTask", "---interrupt---");
                    interrupted = true;
                    call.cancel();
                    call = null;
                }
            }
        }
    }

    @Override
    public boolean cancel(boolean delete) {
        // Returns false when there was no live request to cancel, either none was started or it
        // was already cancelled; with delete set, the stored task is removed first regardless.
        boolean result  = true;
        if (delegated){
            UploadLog.logError("StepTwoTask","---cancel-next---");
            result = nextTask.cancel(delete);
        } else {
            if (delete){
                taskStore.deleteTask(getTaskId());
            }
            if (call != null) {
                if (!call.isCanceled()) {
                    interrupted = true;
                    call.cancel();
                    call = null;
                } else {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    private synchronized ConcurrentHashMap<String,String> uploadChunks(ConcurrentHashMap<String,String> params){

            // Saved before any network work, so a pause or restart mid-request can still resume
            // this step from the store.
            saveLocalParams(params);
            interrupted = false;
            String url = "";
            String end_point = params.get("endpoint");
            String objectName = params.get("upos_uri");
            String token = params.get("auth");
            String urlsStr = params.get("endpoints");
            String[] endPoints = null;
            if (!TextUtils.isEmpty(urlsStr)){
                endPoints = urlsStr.split(",");
            }
            StringBuilder supportUrls = new StringBuilder();
            String [] urls = null;
            try {

                String end_point_h5;
                String filePath;

                URI uri = new URI(objectName);
                String pathTemp = uri.getSchemeSpecificPart();
                filePath = pathTemp.substring(2);

                end_point = "https:" + end_point + "/" + filePath;
                String chunkUrl = end_point + "?uploads=";
                url = end_point;
                String[] chunkUrls = null;
                // With an endpoints list, urls and chunkUrls hold one base URL and one initiation
                // URL per entry in the same order, and supportUrls collects the base URLs
                // comma-joined for the next step.
                if (endPoints != null){
                    urls = new String[endPoints.length];
                    chunkUrls = new String[endPoints.length];
                    for (int i= 0; i< endPoints.length;i++){
                        end_point_h5 = "https:" + endPoints[i] + "/" + filePath;
                        urls[i] = end_point_h5;
                        chunkUrls[i] = end_point_h5 + "?uploads=";
                        // In the test environment every endpoint is replaced by one fixed test
                        // address.
                        if (taskStore.isUat()) {
                            UploadLog.logError("StepTwoTask", "----path----" + filePath);
                            end_point_h5 = "https://172.18.35.12/" + filePath;
                            urls[i] = end_point_h5;
                            chunkUrls[i] = "https://172.18.35.12/" + filePath + "?uploads=";
                        }
                        supportUrls.append(urls[i]).append(",");
                    }
                    // Drops the trailing comma left by the loop.
                    supportUrls = new StringBuilder(supportUrls.substring(0, supportUrls.length() - 1));
                }

                Map<String, String> hearMap = new HashMap<>();
                hearMap.put("X-Upos-Auth", token);
                // In the test environment the request also carries a fixed Host header.
                if (taskStore.isUat()) {

                    hearMap.put("Host", "upload-test.example");
                }
                //根据网络状态上传
                String check = null;
                int index = 0;
                int errorCode = 13;
                String errorData = "";
                // At most four attempts. error counts non-200 replies, and the endpoint index
                // advances when error is a nonzero even number at the top of an attempt. With two
                // endpoints and only failures, attempts 1 and 2 use endpoint 0 and attempts 3 and
                // 4 use endpoint 1.
                for (int i = 0, error=0; i + 1 <=4; i++) {
                    if (endPoints != null){
                        if ((error % 2 == 0) && error/2 >= 1){
                            index = (index +1) % endPoints.length;
                        }
                        if (urls != null){
                            chunkUrl = chunkUrls[index];
                            end_point = urls[index];
                        }
                    }
                    // Applied after the rotation so it always wins, sending every attempt to the
                    // primary URL.
                    if (localUrlMode){
                        chunkUrl = url + "?uploads=";
                        end_point = url;
                    }
                    // Checked before every attempt; going offline ends the step at once with code
                    // 15 and resets the retry count instead of retrying.
                    if (!isNetworkAvailable()){
                        UploadMessenger.sendMessageObject(handler,15,"网络错误，上传中断");
                        retryCount = 0;
                        UploadLog.logError("StepTwoTask","---network--check--fasle-");
                        return null;
                    }

                    // Stored in the field before executing so another thread can cancel it; a
                    // cancelled call makes execute throw, which lands in the catch blocks below.
                    call = HttpCallFactory.getInstance(context).postForm(chunkUrl, null, hearMap);
                    Response response = call.execute();
                    interrupted = false;
                    // Only a 200 ends the loop, and its body is the reply parsed below.
                    if (response != null && response.code() == 200) {
                        check = response.body().string();
                        retryCount = 0;
                        break;
                    } else if (response == null) {
                        errorCode = 15;
                        errorData = "网络错误，上传中断";
                        UploadLog.logError("StepTwoTask","---3---");
                    } else {
                        errorCode = 13;
                        errorData = "上传失败，服务器错误";
                        UploadLog.logError("StepTwoTask","---4---");
                        //接口请求失败上报
                        UploadEvents.reportUploadInterfaceFail(UploadResponseParser.extractResultFileName(objectName),call.request().url().toString(),response.code() + "");
                        // Closed before the next attempt to release the connection; only this
                        // branch increments error, so only non-200 replies move the endpoint
                        // rotation.
                        response.close();
                        error ++;
                    }
                }

                // After four failed attempts, the last error code and text are reported.
                if (check == null){
                    UploadMessenger.sendMessageObject(handler,errorCode,errorData);
                    return null;
                }

                // A reply that does not parse into a map is treated as a server error.
                ConcurrentHashMap<String, String> chunk_params = UploadResponseParser.parseXmlToMap(check);
                if (chunk_params == null){
                    UploadMessenger.sendMessageObject(handler,13,"上传失败，服务器错误");
                    return null;
                }
                // The next step gets the endpoint that succeeded plus the auth, chunk settings and
                // path carried over from the incoming params.
                chunk_params.put("url",end_point);
                chunk_params.put("filepath",filePath);
                chunk_params.put("biz_id",params.get("biz_id"));
                chunk_params.put("auth",token);
                chunk_params.put("chunk_size",params.get("chunk_size"));
                chunk_params.put("chunk_retry",params.get("chunk_retry"));
                chunk_params.put("chunk_retry_delay",params.get("chunk_retry_delay"));
                chunk_params.put("path",params.get("path"));

                // urls and index are added only when an endpoints list was given, so the next step
                // can keep the same list and the position that worked.
                if (!TextUtils.isEmpty(supportUrls.toString())){
                    chunk_params.put("urls",supportUrls.toString());
                    chunk_params.put("index",index + "");
                }

                return chunk_params;
            } catch (ConnectException e){
                UploadLog.logError("StepTwoTask","---ConnectException retry ---" + Log.getStackTraceString(e));
                return retryUpload();
            } catch (UnknownHostException e){
                UploadLog.logError("StepTwoTask","---UnknownHostException retry ---" + Log.getStackTraceString(e));
                return retryUpload();
            } catch (SocketTimeoutException e){
                UploadLog.logError("StepTwoTask","---SocketTimeoutException retry ---" + Log.getStackTraceString(e));
                return retryUpload();
            } catch (IOException e){
                UploadLog.logError("StepTwoTask","----IOException exception--" + Log.getStackTraceString(e));
                return retryUpload();
            } catch (Exception e) {
                UploadLog.logError("StepTwoTask","----exception--" + Log.getStackTraceString(e));
                return retryUpload();
            }
    }

    private ConcurrentHashMap<String,String> retryUpload(){
        // Order matters. Offline reports code 15 and resets the count; three retries already used
        // reports code 11; otherwise the count rises and, unless the request was cancelled on
        // purpose, the step reruns with the saved params. The first three consecutive exceptions
        // each rerun, and the fourth gives up.
        if (!isNetworkAvailable()){
            UploadMessenger.sendMessageObject(handler,15,"网络错误，上传中断");
            retryCount = 0;
            UploadLog.logError("StepTwoTask","---network--retry--fasle-");
        } else if (retryCount >= 3){
            UploadMessenger.sendMessageObject(handler, 11,"上传失败");
            retryCount = 0;
        } else {
            retryCount ++;
            //cancel 和 pause的时候不要重试
            if (!interrupted) {
                try {
                    // An interrupted sleep is only logged, and the rerun still happens.
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    UploadLog.logError("StepTwoTask", "----retry-----exception--" + e.getMessage());
                }
                // Recursive: the rerun may fail and come back here, bounded by retryCount.
                return uploadChunks(params);
            }
        }
        return null;
    }

    /**
     * Reads back the JSON map stored by saveLocalParams; returns null when there is no record or
     * the record has no params text.
     */
    private ConcurrentHashMap<String,String> loadLocalParams(){

        long taskId = getTaskId();
        TaskInfoTwo localEntity = ((TaskInfoTwo) taskStore.getTaskById(taskId, 2));
        if (localEntity == null) return null;
        ConcurrentHashMap<String,String> params = null;
        if (localEntity.params != null) {
            params = JSON.parseObject(localEntity.params, new TypeReference<ConcurrentHashMap<String, String>>() {
            });
        }
        return params;
    }

    /**
     * Persists the params as JSON, then creates or updates the main task record. It stores step 2,
     * the file path (falling back to the params' path entry), the file size in bytes as text, and
     * status 1. A null map saves nothing.
     */
    private void saveLocalParams(ConcurrentHashMap<String, String> map) {
        if (map != null) {
            TaskInfoTwo info = new TaskInfoTwo();
            info.params = JSON.toJSONString(map);
            taskStore.saveTask(info);
            TaskInfo task = taskStore.getTaskById(getTaskId(), 5);
            if (task == null) {
                task = new TaskInfo();
            }
            task.currentTaskStep = 2;
            task.taskId = getTaskId();
            task.filePath = filePath;
            if (TextUtils.isEmpty(task.filePath)){
                task.filePath = map.get("path");
            }
            if(!TextUtils.isEmpty(task.filePath)){
                task.fileSize = new File(task.filePath).length() + "";
            }

            task.taskStatus = "1";
            taskStore.saveTask(task);
        }
    }
}
