/*
 * Task record for step two, adding auth, bizid, params, upos_uri and endpoint strings to the base
 * fields.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

@Keep
public class TaskInfoTwo extends TaskInfo {
    public int currentTaskStep = TaskStep.TASK_STEP_TWO;

    public String auth;
    public String bizid;
    public String params;
    public String upos_uri;
    public String endpoint;


}
