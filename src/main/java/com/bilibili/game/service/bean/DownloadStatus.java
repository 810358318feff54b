/*
 * Integer codes for the lifecycle of a download. Whole-file states use positive values from 1 to
 * 11, and states of a single piece of a segmented download use negative values from -1 to -7. The
 * sign alone therefore separates the two groups, and no code is shared between them.
 */
package com.bilibili.game.service.bean;

/**
 * Final and holding only constants, so values are compared as plain ints and nothing limits a
 * field to this set.
 */
public final class DownloadStatus {
    /**
     * 准备
     */
    public static final int PREPARE = 1;

    /**
     * 等待
     */
    public static final int WAITING = 2;

    /**
     * 开始
     */
    public static final int START = 3;

    /**
     * 进行中
     */
    public static final int PROGRESSING = 4;

    /**
     * 暂停中
     */
    public static final int PAUSING = 5;

    /**
     * 暂停
     */
    public static final int PAUSED = 6;

    /**
     * 完成
     */
    public static final int FINISHED = 7;

    /**
     * 安装中
     */
    public static final int INSTALLING = 8;

    /**
     * 安装成功
     */
    public static final int INSTALLED = 9;

    /**
     * 错误
     */
    public static final int ERROR = 10;

    /**
     * 校验中
     */
    public static final int CHECKING = 11;

    /**
     * 分块开始
     */
    public static final int BLOCK_START = -1;

    /**
     * 分块下载进行中
     */
    public static final int BLOCK_PROGRESSING = -2;

    /**
     * 分块下载暂停中
     */
    public static final int BLOCK_PAUSING = -3;

    /**
     * 分块下载暂停
     */
    public static final int BLOCK_PAUSED = -4;

    /**
     * 分块下载完成
     */
    public static final int BLOCK_DOWNLOAD_FINISHED = -5;

    /**
     * 分块文件合并完成
     */
    public static final int BLOCK_MERGE_FINISHED = -6;

    /**
     * 分块下载错误
     */
    public static final int BLOCK_DOWNLOAD_ERROR = -7;
}
