/*
 * Task record for step one, adding only a params string.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

@Keep
public class TaskInfoOne extends TaskInfo {
    public int currentTaskStep = TaskStep.TASK_STEP_ONE;
    public String params;


}
