/*
 * Integer message codes for upload events: 1 to 4 are named for the four steps finishing, 5 to 10
 * for progress and lifecycle changes, and 11 to 15 for errors, with 14 and 15 narrowing inner
 * failures.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@Keep
public @interface TaskMessage {
    int UPLOAD_MSG_TASKONE_COMPLETE = 1;
    int UPLOAD_MSG_TASKTWO_COMPLETE = 2;
    int UPLOAD_MSG_TASKTHREE_COMPLETE = 3;
    int UPLOAD_MSG_TASKFOUR_COMPLETE = 4;
    int UPLOAD_MSG_TASK_PROGRESS = 5;
    int UPLOAD_MSG_TASK_COMPLETE = 6;
    int UPLOAD_MSG_TASK_PAUSE = 7;
    int UPLOAD_MSG_TASK_RESUME = 8;
    int UPLOAD_MSG_TASK_START = 9;
    int UPLOAD_MSG_TASK_CANCLE = 10;
    int UPLOAD_MSG_TASK_ERROR = 11;
    int UPLOAD_MSG_NET_ERROR = 12;
    int UPLOAD_MSG_SERVER_ERROR = 13;
    int UPLOAD_MSG_INNER_ERROR_FILE_NOT_FOUND = 14;
    int UPLOAD_MSG_INNER_NET_ERROR = 15;

}
