package com.bilibili.adcommon.basic;

/**
 * 下载入口的来源
 */
public enum EnterType {
    /**
     * 通知栏
     */
    NOTIFICATION,
    /**
     * H5落地页
     */
    AD_WEB,
    /**
     * 信息流
     */
    FEED,
    /**
     * 视频详情
     */
    VIDEO_DETAIL,
    /**
     * 下载完成弹窗
     */
    PANEL,
    IMAX,
    /**
     * 动态
     */
    DYNAMIC,
}
