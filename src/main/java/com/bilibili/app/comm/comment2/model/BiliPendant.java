package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The avatar frame a commenter wears. */
@Keep
public class BiliPendant {
    @JSONField(name = "pid")
    public long pid;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "image")
    public String image;
}
