package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The comments pinned on top of a thread: by an admin, by the uploader, and the vote. */
@Keep
public class BiliCommentTop {
    @JSONField(name = "admin")
    public BiliComment admin;

    @JSONField(name = "upper")
    public BiliComment upper;

    @JSONField(name = "vote")
    public BiliComment vote;
}
