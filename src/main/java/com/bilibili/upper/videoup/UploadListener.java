package com.bilibili.upper.videoup;

import com.bilibili.upper.videoup.model.TaskSpeed;

/**
 * 上传监听
 */
public interface UploadListener {

    /**
     * 进度
     *
     * @param progress 百分比
     */
    void onProgress(int progress);

    /**
     * 成功
     *
     * @param resultJson 上传结果
     */
    void onSuccess(String resultJson);

    /**
     * 上传暂停
     */
    void onPause();

    /**
     * 速度
     *
     * @param taskSpeed 速度
     */
    void onSpeed(TaskSpeed taskSpeed);

    /**
     * 失败
     *
     * @param code 失败类型
     * @param msg  失败信息
     */
    void onFail(int code, String msg);
}
