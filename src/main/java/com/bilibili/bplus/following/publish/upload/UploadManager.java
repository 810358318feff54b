/*
 * Holds the single UploadTask being published in a lazily created process-wide singleton and
 * answers status queries about it. The task's running flag is read inverted: setCurrent sets it
 * false, and isUploading is true while it stays false.
 */
package com.bilibili.bplus.following.publish.upload;

/**
 * 动态发布管理器，只支持一条动态发布
 */
public class UploadManager {

    /**
     * volatile makes the double-checked creation in getInstance see a fully built instance.
     */
    private static volatile UploadManager instance;
    private UploadTask current;

    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * 当前待发布的动态
     */
    public synchronized void setCurrent(UploadTask current) {
        this.current = current;
        this.current.setRunning(false);
    }

    public UploadTask getCurrent() {
        return current;
    }

    /**
     * 当前是否正在发表
     */
    public boolean isUploading() {
        return current != null && !current.isRunning();
    }

    /**
     * 当前发表进度
     */
    public float getProgress() {
        return current != null ? current.getProgress() : 0f;
    }

    /**
     * 当前发表是否失败
     */
    public boolean isFailed() {
        return isUploading() ? current.isFailed() : false;
    }

    /**
     * Maps the task type to a short code: 2, 4 and 16 give "ywh", "text" and "vc"; any other type,
     * or no task, gives an empty string.
     */
    public String getTypeCode() {
        String type = "";
        if (current != null) {
            switch (current.getType()) {
                case 2:
                    type = "ywh";
                    break;
                case 4:
                    type = "text";
                    break;
                case 16:
                    type = "vc";
                    break;
                default:
                    type = "";
                    break;
            }
        }
        return type;
    }

    /**
     * 释放当前动态
     */
    public void release() {
        // Setting running to true makes isUploading and isFailed return false while the task stays
        // registered.
        if (current != null) {
            current.release();
            current.setRunning(true);
        }
    }

}
