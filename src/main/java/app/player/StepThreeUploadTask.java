/*
 * Uploads a video file in chunks as step three of a chain of upload tasks, then hands a summary
 * map to nextTask.startUpload. startUpload drives doUpload, which reads the file from the offset
 * and part number saved in UploadTaskDb, posts each chunk with its partNumber, records progress
 * after each accepted chunk and reports through the handler. Exceptions from a request go to
 * retryUpload, which may set retryPending so that startUpload runs doUpload again. pause, cancel
 * and interrupt can run on other threads: they set volatile flags and cancel the shared call, and
 * the chunk loop checks those flags before each chunk. Once startUpload sets finished, pause,
 * resume, interrupt and cancel are forwarded to nextTask, while the setters pass their values down
 * the chain as they are set.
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
import com.bilibili.upper.videoup.model.TaskInfoThree;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Response;

public class StepThreeUploadTask extends BaseUploadTask {

    /**
     * Path of the file that is read for upload. setFilePath must set it before doUpload runs,
     * because doUpload builds a File from it.
     */
    private volatile String filePath;
    /**
     * Kept in a shared field so that pause, cancel and interrupt on another thread can cancel the
     * request that doUpload is blocked in.
     */
    private volatile Call call;//请求的call
    private volatile Context context;
    private volatile boolean cancelled;//取消上传
    private volatile boolean paused;//停止上传
    private volatile ConcurrentHashMap<String, String> params;
    private volatile boolean finished;//是否完成上传了
    private volatile boolean callAborted = false;//call被终止了
    private volatile UploadTaskDb taskStore;
    private volatile boolean retryPending;//startUpload runs doUpload again

    /**
     * When true, every chunk goes to params "url", and the urls list no longer chooses the
     * endpoint.
     */
    private volatile boolean freeData = false;//是否是免流
    private static final String host = "Host";
    private static final String host_value = "upload-uat.example";

    /**
     * initialStep 3 is the value that restore compares with the stored currentTaskStep. It decides
     * whether this step resumes or passes on to nextTask.
     */
    public StepThreeUploadTask(UploadController2 controller2, Context context2) {
        super(controller2);
        this.initialStep = 3;
        this.context = context2;
        this.taskStore = UploadTaskDb.getInstance(context);
    }

    /**
     * Each setter stores its value and forwards it down the chain, so nextTask must be assigned
     * before any setter is called.
     */
    @Override
    public void setFilePath(@NonNull String filePath2) {
        this.filePath = filePath2;
        this.nextTask.setFilePath(filePath2);
    }

    @Override
    public void setTaskId(long taskId) {
        this.taskId = taskId;
        this.nextTask.setTaskId(taskId);

    }

    @Override
    public void setHandler(Handler handler2) {
        this.handler = handler2;
        this.nextTask.setHandler(handler2);
    }

    @Override
    public void setLocalUrlMode(boolean useLocal) {
        this.freeData = useLocal;
        this.nextTask.setLocalUrlMode(useLocal);
    }

    public long getTaskId() {
        return this.taskId;
    }

    /**
     * Returns the summary map once the chunk loop exits. Returns null when the file is missing,
     * the task is paused or cancelled, the network is gone, a chunk uses up its retries, or an
     * exception is routed to retryUpload. It is synchronized together with startUpload, resume and
     * restore, but pause, cancel and interrupt are not, so they can act on a running upload.
     */
    private synchronized ConcurrentHashMap<String, String> doUpload(ConcurrentHashMap<String, String> params2) {
        // Saves the params as JSON first, so that restore can rebuild them even if this attempt
        // fails.
        saveParams(params2);
        paused = false;
        callAborted = false;
        params = params2;
        RandomAccessFile randomAccessFile = null;
        try {
            int indexOfEndPoint = 0;
            String currentEndpoint = params2.get("url");
            String endPoints = null;
            String[] urlArray = null;
            // urls is a comma-separated endpoint list and index picks the starting one. For
            // example, urls "a,b,c" with index "2" starts at c.
            if (params2.get("urls") != null) {
                endPoints = params2.get("urls");
                urlArray = endPoints.split(",");
                if (params2.get("index") != null) {
                    indexOfEndPoint = Integer.valueOf(params2.get("index"));
                }
            }
            long taskId = getTaskId();
            ConcurrentHashMap<String, String> postBody = new ConcurrentHashMap<>();
            // ConcurrentHashMap rejects null values, so params2 must carry filepath, UploadId and
            // auth. A missing one throws, and the exception goes to retryUpload.
            postBody.put("filepath", params2.get("filepath"));
            postBody.put("uploadId", params2.get("UploadId"));
            ConcurrentHashMap<String, String> headers = new ConcurrentHashMap<>();
            headers.put("X-Upos-Auth", params2.get("auth"));

            // In the isUat case, every chunk request carries a fixed Host header.
            if (taskStore.isUat()) {
                headers.put(host, host_value);
            }

            // A missing or empty file ends the step with message 14 and no retry.
            File file = new File(this.filePath);
            if (!file.exists() || file.length() == 0) {
                UploadMessenger.sendMessageObject(this.handler, 14, "上传失败，视频文件不存在");
                return null;
            }
            randomAccessFile = new RandomAccessFile(filePath, "r");
            // A saved step-three record with a part number resumes from its stored offset and part
            // number. Without one, the upload starts at byte 0 as part 1.
            TaskInfoThree taskInfoThree = (TaskInfoThree) taskStore.getTaskById(taskId, 3);
            UploadLog.logError("StepThreeTask", "---taskInfoThree---" + taskInfoThree);
            long chunkOffset = 0;
            int partNumber = 1;
            if (!(taskInfoThree == null || taskInfoThree.partNumber == null)) {
                chunkOffset = taskInfoThree.offset;
                partNumber = Integer.valueOf(taskInfoThree.partNumber);
            }
            // The default chunk is 4194304 bytes (4 MiB), which chunk_size can override. It is
            // clamped to the file length, so a 1000000-byte file uses a single 1000000-byte
            // buffer.
            long chunkSize = 4194304;
            if (!TextUtils.isEmpty(params2.get("chunk_size"))) {
                chunkSize = (long) Integer.valueOf(params2.get("chunk_size")).intValue();
            }
            if (randomAccessFile.length() < chunkSize) {
                chunkSize = randomAccessFile.length();
            }
            byte[] buffer = new byte[((int) chunkSize)];
            // failures of the current chunk, reset after each uploaded chunk
            int chunkRetryCount = 0;
            // all failures, used to rotate through the endpoints
            int failedCount = 0;
            String currentEndpoint2 = currentEndpoint;

            // Each pass sends one chunk. The offset only advances on a 200 response, so a failed
            // chunk is read and sent again with the same part number.
            while (true) {
                if (chunkOffset >= randomAccessFile.length()) {
                    break;
                }
                // Flags set by pause or cancel are checked once per chunk. A pause saves the
                // offset with status 3 so a later doUpload resumes there, while a cancel deletes
                // the stored task.
                if (this.paused || this.cancelled) {
                    UploadLog.logError("StepThreeTask", "---paused----" + this.paused + "----cancled---" + this.cancelled);
                    if (this.paused) {
                        saveProgress(chunkOffset, partNumber, 3);
                        randomAccessFile.close();
                        this.paused = false;
                        return null;
                    } else if (this.cancelled) {
                        if (this.call != null && !this.call.isCanceled()) {
                            this.callAborted = true;
                            this.call.cancel();
                            this.call = null;
                        }
                        taskStore.deleteTask(getTaskId());
                        randomAccessFile.close();
                        this.cancelled = false;
                        return null;
                    }
                }
                int index;
                // Full chunks reuse the buffer, and the tail gets a buffer of exactly the
                // remaining size. For a 10485760-byte file with 4 MiB chunks, parts 1 and 2 are
                // full and part 3 holds the last 2097152 bytes.
                if (randomAccessFile.length() - chunkOffset >= chunkSize) {
                    index = ChunkReader.readChunk(randomAccessFile, chunkOffset, buffer);
                } else {
                    randomAccessFile.seek(chunkOffset);
                    buffer = new byte[((int) (randomAccessFile.length() - chunkOffset))];
                    index = randomAccessFile.read(buffer);
                }
                // A read of -1 means no bytes remain, and the loop ends as if the file were done.
                if (index == -1) {
                    UploadLog.logError("StepThreeTask", "----pos--break---");
                    break;
                }
                postBody.put("partNumber", String.valueOf(partNumber));
                // During consecutive failures, every second failure moves to the next endpoint and
                // wraps around. With three urls starting at index 0, failedCount 2 gives index 1,
                // 4 gives index 2, and 6 gives index 0.
                if (urlArray != null && urlArray.length > 0) {
                    if (failedCount % 2 == 0 && failedCount / 2 >= 1) {
                        indexOfEndPoint = (indexOfEndPoint + 1) % urlArray.length;
                    }
                    currentEndpoint2 = urlArray[indexOfEndPoint];
                }
                // In free-data mode, the base url replaces whatever endpoint the rotation picked.
                if (this.freeData) {
                    currentEndpoint2 = currentEndpoint;
                }
                // A lost network stops the step with message 15 and clears retryCount. Nothing is
                // saved here, so the next start resumes from the last saved offset.
                if (!isNetworkAvailable()) {
                    UploadMessenger.sendMessageObject(this.handler, 15, "网络错误，上传中断");
                    this.retryCount = 0;
                    UploadLog.logError("StepThreeTask", "---network--check--fasle-");
                    return null;
                }
                // execute blocks until the server answers. If pause, cancel or interrupt cancels
                // the call from another thread, execute throws into the catch blocks below.
                this.call = HttpCallFactory.getInstance(this.context).postBytes(currentEndpoint2, postBody, headers, buffer);
                Response response = this.call.execute();
                this.callAborted = false;
                // A null response stops the loop with message 15 and falls through to building the
                // result map.
                if (response == null || response.code() != 200) {
                    if (response == null) {
                        UploadMessenger.sendMessageObject(this.handler, 15, "网络错误，上传中断");
                        break;
                    }

                    UploadEvents.reportUploadInterfaceFail(UploadResponseParser.extractResultFileName(params2.get("filepath")), this.call.request().url().toString(), response.code() + "");
                    response.close();
                    // chunk_retry (default 50) caps the failures allowed per chunk. With 50, the
                    // 50th consecutive failure of one chunk ends the step with message 13. Each
                    // earlier failure waits chunk_retry_delay seconds (default 0) and counts
                    // toward endpoint rotation.
                    if (chunkRetryCount + 1 == UploadResponseParser.parseIntOrDefault(this.params.get("chunk_retry"), 50)) {
                        UploadMessenger.sendMessageObject(this.handler, 13, "上传失败，服务器错误");
                        return null;
                    } else {
                        Thread.sleep(1000 * UploadResponseParser.parseLongOrDefault(this.params.get("chunk_retry_delay"), 0));
                        failedCount++;
                        chunkRetryCount++;
                    }
                } else {
                    response.close();
                    this.retryCount = 0;
                    // If a pause or cancel lands during the request, the offset stays unchanged,
                    // so the chunk is sent again on resume.
                    if (!this.cancelled && !this.paused) {
                        UploadLog.logError("StepThreeTask", "----分片partIndex---" + partNumber + "---succeess--分片大小--" + buffer.length);
                        chunkOffset += (long) index;
                        partNumber++;
                        // Progress is the percentage of bytes sent. For example, offset 4194304 of
                        // 10485760 gives 40. This record is saved with status 1, while a pause
                        // saves status 3.
                        int progress3 = (int) ((((float) chunkOffset) / ((float) randomAccessFile.length())) * 100.0f);
                        UploadMessenger.sendRemainBytes(this.handler, progress3, randomAccessFile.length() - chunkOffset);
                        saveProgress(chunkOffset, partNumber, 1);
                        chunkRetryCount = 0;
                        UploadLog.logError("StepThreeTask", "----progess----" + progress3 + "----");
                    }
                }
            }
            randomAccessFile.close();
            // Builds the map the next step reads. UploadId is passed on under the key uploadId and
            // the file path under path. index is the endpoint in use when the loop ended, so the
            // rotation carries over.
            ConcurrentHashMap<String, String> concurrentHashMap = new ConcurrentHashMap<>();
            concurrentHashMap.put("url", params2.get("url"));
            concurrentHashMap.put("uploadId", params2.get("UploadId"));
            concurrentHashMap.put("biz_id", params2.get("biz_id"));
            concurrentHashMap.put("auth", params2.get("auth"));
            concurrentHashMap.put("path", this.filePath);
            if (!TextUtils.isEmpty(endPoints)) {
                concurrentHashMap.put("urls", endPoints);
                concurrentHashMap.put("index", "" + indexOfEndPoint);
            }
            if (params2.get("chunk_retry") != null) {
                concurrentHashMap.put("chunk_retry", params2.get("chunk_retry"));
            }
            if (params2.get("chunk_retry_delay") != null) {
                concurrentHashMap.put("chunk_retry_delay", params2.get("chunk_retry_delay"));
            }
            return concurrentHashMap;
        } catch (ConnectException e4) {
            UploadLog.logError("StepThreeTask", "---ConnectException retry ---" + Log.getStackTraceString(e4));
            return retryUpload();
        } catch (UnknownHostException e5) {
            UploadLog.logError("StepThreeTask", "---UnknownHostException retry ---" + Log.getStackTraceString(e5));
            return retryUpload();
        } catch (SocketTimeoutException e6) {
            UploadLog.logError("StepThreeTask", "---SocketTimeoutException retry ---" + Log.getStackTraceString(e6));
            return retryUpload();
        } catch (IOException e7) {
            UploadLog.logError("StepThreeTask", "----IOException exception--" + Log.getStackTraceString(e7));
            return retryUpload();
        } catch (Exception e9) {
            UploadLog.logError("StepThreeTask", "----exception--" + Log.getStackTraceString(e9));
            return retryUpload();
        } finally {
            // Closes the file on every exit path, including returns that have already closed it.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e10) {
                    ErrorReporter2.report(e10);
                }
            }
        }
    }

    /**
     * Has startUpload run doUpload again from the saved offset, at most three times in a row, and each uploaded
     * chunk clears retryCount. A call aborted by pause, cancel or interrupt has set callAborted,
     * so the exception it raises ends the upload with null instead of a retry.
     */
    private ConcurrentHashMap<String, String> retryUpload() {
        if (!isNetworkAvailable()) {
            UploadMessenger.sendMessageObject(this.handler, 15, "网络错误，上传中断");
            this.retryCount = 0;
            UploadLog.logError("StepThreeTask", "---network--retry--fasle-");
        } else if (this.retryCount >= 3) {
            UploadMessenger.sendMessageObject(this.handler, 11, "上传失败");
            this.retryCount = 0;
        } else {
            this.retryCount++;
            if (!this.callAborted) {
                try {
                    // The delay reuses chunk_retry_delay in seconds. An interrupt only cuts the
                    // wait short, and the retry still happens.
                    Thread.sleep(1000 * UploadResponseParser.parseLongOrDefault(this.params.get("chunk_retry_delay"), 0));
                } catch (InterruptedException e) {
                    UploadLog.logError("StepThreeTask", "----retry-----exception--" + e.getMessage());
                }
                // startUpload runs doUpload again after this attempt has returned.
                this.retryPending = true;
            }
        }
        return null;
    }

    @Override
    public synchronized String startUpload(ConcurrentHashMap<String, String> params2) {
        String finalResult = null;
        this.params = params2;
        this.retryCount = 0;
        this.retryPending = false;
        ConcurrentHashMap<String, String> result = doUpload(params2);
        // Retries reuse this.params, which doUpload sets to the map it was given.
        while (result == null && this.retryPending) {
            this.retryPending = false;
            result = doUpload(this.params);
        }
        // only the keys are logged, the values hold the upload auth
        UploadLog.logError("StepThreeTask", "----result----" + (result != null ? result.keySet() : null));
        // A pause that arrives just as the last chunk finishes keeps the chain from advancing.
        if (result != null && !this.paused) {
            this.finished = true;
            this.handler.sendEmptyMessage(3);
            finalResult = this.nextTask.startUpload(result);
        }
        return finalResult;
    }

    @Override
    public boolean pause() {
        boolean pauseStatus = true;
        if (this.finished) {
            return this.nextTask.pause();
        }
        this.paused = true;
        if (this.call != null && !this.call.isCanceled()) {
            this.callAborted = true;
            this.call.cancel();
            this.call = null;
            UploadLog.logError("StepThreeTask", "---pause--call-");
        }
        savePausedState();
        return pauseStatus;
    }

    @Override
    public synchronized void resume() {
        UploadLog.logError("StepThreeTask", "---complete---" + this.finished);
        if (this.finished) {
            UploadLog.logError("StepThreeTask", "---resume-next---");
            this.nextTask.resume();
        } else if (this.params != null) {
            this.callAborted = false;
            this.paused = false;
            startUpload(this.params);
        } else {
            restore();
        }
    }

    @Override
    public synchronized void restore() {
        long currentStep = ((TaskInfo) taskStore.getTaskById(getTaskId(), 5)).currentTaskStep;
        if (currentStep == this.initialStep) {
            ConcurrentHashMap<String, String> localparams = parseSavedParams();
            if (localparams == null) {
                localparams = loadParamsFromDb();
            }
            if (localparams != null) {
                this.callAborted = false;
                this.paused = false;
                startUpload(localparams);
                return;
            }
            Log.e("StepOneTask", "---localparams为空!---" + ((String) null));
        } else {
            this.finished = true;
            this.nextTask.restore();
        }
    }

    @Override
    public void interrupt() {
        if (this.finished) {
            UploadLog.logError("StepThreeTask", "---interrupt-next---");
            this.nextTask.interrupt();
        } else if (this.call != null && !this.call.isCanceled()) {
            this.callAborted = true;
            this.call.cancel();
            this.call = null;
            this.callAborted = true;
            UploadLog.logError("StepThreeTask", "---interrupt---");
        }
    }

    @Override
    public boolean cancel(boolean deletefile) {
        boolean canceled = true;
        if (this.finished) {
            UploadLog.logError("StepThreeTask", "---cancel-next---");
            return this.nextTask.cancel(deletefile);
        }
        this.cancelled = true;
        if (this.call != null && !this.call.isCanceled()) {
            this.callAborted = true;
            this.call.cancel();
            this.call = null;
        }
        if (deletefile) {
            taskStore.deleteTask(getTaskId());
        }
        UploadLog.logError("StepThreeTask", "---cancled----" + this.cancelled + "---");
        return canceled;
    }

    /**
     * Writes the step-three record with the offset, the next part number and the status, then
     * updates the TaskInfo record to step 3 with the same timestamp and status. The endpoint
     * column packs urls, index and chunk_size into one comma string, for example "a,b,1,4194304",
     * which loadParamsFromDb splits apart again. It does nothing when params is null.
     */
    private void saveProgress(long offset, int partNumber, int status) {
        if (this.params != null) {
            TaskInfoThree taskInfoThree = (TaskInfoThree) taskStore.getTaskById(getTaskId(), 3);
            if (taskInfoThree == null) {
                taskInfoThree = new TaskInfoThree();
            }
            taskInfoThree.taskId = getTaskId();
            taskInfoThree.url = this.params.get("url");
            taskInfoThree.uploadId = this.params.get("UploadId");
            taskInfoThree.auth = this.params.get("auth");
            taskInfoThree.partNumber = partNumber + "";
            taskInfoThree.filePath = this.params.get("filepath");
            taskInfoThree.offset = offset;
            taskInfoThree.bizid = this.params.get("biz_id");
            taskInfoThree.createdAt = System.currentTimeMillis();
            taskInfoThree.fileSize = new File(this.filePath).length() + "";
            taskInfoThree.taskStatus = status + "";
            taskInfoThree.freeData = this.freeData ? 1 : 0;
            taskInfoThree.endpoint = this.params.get("urls") + "," + this.params.get("index") + "," + this.params.get("chunk_size");
            taskStore.saveTask(taskInfoThree);
            TaskInfo taskInfo = taskStore.getTaskById(getTaskId(), 5);
            if (taskInfo == null) {
                taskInfo = new TaskInfo();
            }
            taskInfo.currentTaskStep = 3;
            taskInfo.createdAt = taskInfoThree.createdAt;
            taskInfo.taskId = getTaskId();
            taskInfo.fileSize = taskInfoThree.fileSize;
            taskInfo.filePath = this.filePath;
            taskInfo.freeData = this.freeData ? 1 : 0;
            taskInfo.taskStatus = status + "";
            taskStore.saveTask(taskInfo);
        }
    }

    /**
     * Marks both stored records with status 3, the same status the chunk loop uses when it saves a
     * paused offset.
     */
    private void savePausedState() {
        TaskInfo task = taskStore.getTaskById(this.taskId, 5);
        if (task != null) {
            task.taskStatus = "3";
        }
        taskStore.saveTask(task);
        TaskInfoThree taskInfoThree = (TaskInfoThree) taskStore.getTaskById(getTaskId(), 3);
        if (taskInfoThree != null) {
            taskInfoThree.taskStatus = "3";
        }
        taskStore.saveTask(taskInfoThree);
    }

    /**
     * Stores the params as JSON in the step-three record and marks the TaskInfo record as step 3.
     * The file path comes from filePath or, if that is empty, from the path param.
     */
    private void saveParams(ConcurrentHashMap<String, String> params2) {
        if (params2 != null) {
            TaskInfoThree taskInfoThree = (TaskInfoThree) taskStore.getTaskById(getTaskId(), 3);
            if (taskInfoThree == null) {
                taskInfoThree = new TaskInfoThree();
            }
            taskInfoThree.params = JSON.toJSONString(params2);
            taskInfoThree.taskId = getTaskId();
            taskStore.saveTask(taskInfoThree);
            TaskInfo taskInfo = taskStore.getTaskById(getTaskId(), 5);
            if (taskInfo == null) {
                taskInfo = new TaskInfo();
            }
            taskInfo.currentTaskStep = 3;
            taskInfo.taskId = getTaskId();
            taskInfo.filePath = this.filePath;
            if (TextUtils.isEmpty(taskInfo.filePath)) {
                taskInfo.filePath = params2.get("path");
            }
            if (!TextUtils.isEmpty(taskInfo.filePath)) {
                taskInfo.fileSize = new File(taskInfo.filePath).length() + "";
            }
            taskStore.saveTask(taskInfo);
        }
    }

    /**
     * Rebuilds params from the individual stored columns for the case where no JSON was saved. The
     * packed endpoint string is split with UploadResponseParser into urls, index and chunk_size.
     */
    private ConcurrentHashMap<String, String> loadParamsFromDb() {
        long id = getTaskId();
        ConcurrentHashMap<String, String> concurrentHashMap = null;
        TaskInfoThree taskInfoThree = (TaskInfoThree) taskStore.getTaskById(id, 3);
        if (taskInfoThree != null) {
            concurrentHashMap = new ConcurrentHashMap<>();
            concurrentHashMap.put("url", taskInfoThree.url);
            concurrentHashMap.put("UploadId", taskInfoThree.uploadId);
            concurrentHashMap.put("auth", taskInfoThree.auth);
            concurrentHashMap.put("partNumber", taskInfoThree.partNumber);
            concurrentHashMap.put("offset", taskInfoThree.offset + "");
            concurrentHashMap.put("filepath", taskInfoThree.filePath);
            concurrentHashMap.put("taskId", taskInfoThree.taskId + "");
            concurrentHashMap.put("biz_id", taskInfoThree.bizid);
            if (!TextUtils.isEmpty(taskInfoThree.endpoint)) {
                concurrentHashMap.put("urls", UploadResponseParser.dropLastTwoSegments(taskInfoThree.endpoint));
                concurrentHashMap.put("index", "" + UploadResponseParser.parseSecondLastInt(taskInfoThree.endpoint));
                concurrentHashMap.put("chunk_size", "" + UploadResponseParser.parseLastInt(taskInfoThree.endpoint));
            }
        }
        return concurrentHashMap;
    }

    /**
     * Returns the params that saveParams stored as JSON, or null when there is no record or no
     * JSON.
     */
    private ConcurrentHashMap<String, String> parseSavedParams() {
        long id = getTaskId();
        ConcurrentHashMap<String, String> localparams = null;
        TaskInfoThree taskInfoThree = (TaskInfoThree) taskStore.getTaskById(id, 3);
        if (taskInfoThree == null) {
            return null;
        }
        if (taskInfoThree.params != null) {
            localparams = JSON.parseObject(taskInfoThree.params, new TypeReference<ConcurrentHashMap<String, String>>() {
            });
        }
        return localparams;
    }
}
