package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** Paging of a numbered comment list. */
@Keep
public class BiliCommentPage {
    @JSONField(name = "num")
    public int num;

    @JSONField(name = "size")
    public int size;

    @JSONField(name = "count")
    public int count;

    /** All comments of the thread, replies included. */
    @JSONField(name = "acount")
    public int acount;
}
