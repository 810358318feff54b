package app.player;

import android.os.Handler;
import android.support.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One step of a chained upload. ChunkUploadTask forwards these calls to its next step after
 * handing over, so callers can keep using the first step.
 */
public interface UploadController2 {

    /**
     * 上传视频相关信息
     * @param params ConcurrentHashMap
     * @return 上传信息结果 String
     */
    String startUpload(ConcurrentHashMap<String,String> params);

    void setTaskId(long taskId);

    void setHandler(Handler handler);

    /**
     * 设定localUrlMode，为true时不轮换endpoints，只使用endpoint地址上传
     *
     * @param localUrlMode boolean localUrlMode
     */
    void setLocalUrlMode(boolean localUrlMode);

    /**
     * 设定filePath
     *
     * @param filePath String filePath */
    void setFilePath(@NonNull String filePath);

    /**
     * 暂停上传
     *
     * @return 暂停上传结果 boolean
     */
    boolean pause();


    /**
     * 取消上传
     *
     * @param delete 是否删除本地保存的任务
     *
     * @return cancel结果 boolean
     */
    boolean cancel(boolean delete);

    /**
     * 继续上传
     */
    void resume();

    /**
     * 根据本地保存的上传步骤恢复上传
     */
    void restore();

    /**
     * 中断当前上传请求
     */
    void interrupt();
}
