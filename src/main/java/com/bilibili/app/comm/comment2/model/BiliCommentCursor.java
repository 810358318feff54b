package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** Where a cursor page of comments stands, and the sort modes the thread offers. */
@Keep
public class BiliCommentCursor {
    @JSONField(name = "all_count")
    public int allCount;

    @JSONField(name = "is_begin")
    public boolean isBegin;

    @JSONField(name = "is_end")
    public boolean isEnd;

    @JSONField(name = "next")
    public int next;

    @JSONField(name = "prev")
    public int prev;

    @JSONField(name = "mode")
    public int mode;

    @JSONField(name = "support_mode")
    public int[] supportMode;

    @JSONField(name = "show_type")
    public int showType;

    @JSONField(name = "name")
    public String name;
}
