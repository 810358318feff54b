/*
 * Task record for step three, adding a byte offset, part number and endpoint to the upload
 * strings.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

@Keep
public class TaskInfoThree extends TaskInfo {

    /**
     * Hides the inherited currentTaskStep; reads through a TaskInfo reference see the base field.
     */
    public int currentTaskStep = TaskStep.TASK_STEP_THREE;

    public long offset;

    public String auth;
    public String uploadId;
    public String partNumber;

    public String bizid;
    public String params;
    public String url;

    public String endpoint;


}
