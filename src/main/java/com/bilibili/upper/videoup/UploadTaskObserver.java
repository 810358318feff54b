package com.bilibili.upper.videoup;

/**
 * 上传回调处理接口：
 * 1.onTaskStart 上传任务开始
 * 2.onTaskPause 上传任务暂停
 * 3.onTaskFinish 上传任务完成
 */
public interface UploadTaskObserver {

    /**
     * 任务开始
     *
     * @param info VideoUploadTask 上传信息
     */
    void onTaskStart(VideoUploadTask info);

    /**
     * 任务暂停
     *
     * @param info VideoUploadTask 上传信息
     */
    void onTaskPause(VideoUploadTask info);

    /**
     * 任务完成
     *
     * @param info VideoUploadTask 上传信息
     */
    void onTaskFinish(VideoUploadTask info);
}
