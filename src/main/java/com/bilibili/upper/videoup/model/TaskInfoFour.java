/*
 * Task record for step four, adding auth, upload id, bizid, params and url strings to the base
 * fields.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

@Keep
public class TaskInfoFour extends TaskInfo {
    public int currentTaskStep = TaskStep.TASK_STEP_FOUR;

    public String auth;
    public String uploadId;
    public String bizid;
    public String params;
    public String url;


}
