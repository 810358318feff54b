package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The thread's uploader, and the comment the uploader pinned. */
@Keep
public class BiliCommentUpper {
    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "top")
    public BiliComment top;
}
