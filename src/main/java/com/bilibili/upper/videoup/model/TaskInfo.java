/*
 * Base record of one upload task's state, extended by the step-specific records; it has no
 * methods, so callers read and write its public fields directly.
 */
package com.bilibili.upper.videoup.model;

import android.support.annotation.Keep;

@Keep
public class TaskInfo {

    //任务id
    public long taskId;
    //任务完成时间
    public long endTime;
    public long createdAt;

    public String result;

    public String taskStatus;

    public String fileSize;

    public String filePath;

    public int freeData;

    public int currentTaskStep;


}
