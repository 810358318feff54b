/*
 * Integer status codes from 0 to 7 for an upload task, held as plain static constants in a class
 * rather than as an annotation, so no annotation checks their use.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

@Keep
public class TaskStatus {
    //pending
    public static final int STATUS_BUILD = 0;
    //uploading
    public static final int STATUS_UPLOADING = 1;
    //fail
    public static final int STATUS_FAIL = 2;
    //pause
    public static final int STATUS_PAUSE = 3;
    //succuss
    public static final int STATUS_SUCCESS = 4;
    //网络连接失败
    public static final int STATUS_NET_FAIL = 5;
    //服务器返回和服务器返回报错
    public static final int STATUS_SERVER_ERROR = 6;
    public static final int STATUS_INNER_ERROR_FILE_NOT_FOUND = 7;

}
