/*
 * Reports a condition found during a download that stops it, tagged with one of the type codes
 * below and an optional extraCode. Its constructors are package-private, so only this package
 * creates it.
 */
package com.bilibili.music.app.base.download;

/**
 * 下载过程中检查出的异常情况
 */
public class DownloadException extends Exception {

    //移动网络
    static final int TYPE_MOBILE_NET = 0;
    //空间不足
    static final int TYPE_SPACE_NOT_ENOUGH = 1;
    //CDN 不可访问
    static final int TYPE_CDN_CAN_NOT_ACCESS = 2;
    //code != 0
    static final int TYPE_RESPONSE_CODE_NOT_0 = 3;

    static final int TYPE_UNKNOWN = 4;
    //取消
    static final int TYPE_CANCEL = 5;
    //连接失败或者其他
    static final int TYPE_CONNECT_FAIL_OR_OTHER = -1;

    public final int type;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    public int extraCode = 0;

    DownloadException(int type, int extraCode, String detailMessage) {
        super(detailMessage);
        this.type = type;
        this.extraCode = extraCode;
    }

    DownloadException(int type, String detailMessage) {
        super(detailMessage);
        this.type = type;
    }

}
