package com.bilibili.upper.archive.bean;

import android.support.annotation.Keep;

/**
 * A video submission kept on the device (a row of the archive_task table): the upload it waits on,
 * the account, the submission's JSON and rules, its step, status, progress and result.
 */
@Keep
public class ArchiveTaskBean {
    public long taskId;
    public long uploadId;
    public long mid;
    public long avid;
    public long createdAt;
    public long endTime;
    public String filePath;
    public int currentTaskStep;
    public String json;
    public String jsonRules;
    public int taskStatus;
    public String resultFile;
    public int progress;
    public String errorMsg;
    public String type;
}
