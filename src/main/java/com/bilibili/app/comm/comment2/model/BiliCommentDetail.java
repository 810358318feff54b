package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A comment with a cursor page of its replies. */
@Keep
public class BiliCommentDetail {
    @JSONField(name = "assist")
    public int assistant;

    @JSONField(name = "blacklist")
    public int blackList;

    @JSONField(name = "config")
    public BiliCommentConfig config;

    @JSONField(name = "root")
    public BiliComment root;

    @JSONField(name = "cursor")
    public BiliCommentCursor cursor;

    @JSONField(name = "upper")
    public BiliCommentUpper upper;

    public boolean isInBlackList() {
        return blackList == 1;
    }

    public boolean isAssistant() {
        return assistant == 1;
    }

    public boolean isReadOnly() {
        return config != null && config.mReadOnly;
    }

    public boolean isShowTopic() {
        return config != null && config.isShowTopic();
    }

    public boolean isShowFloor() {
        return config != null && config.isShowFloor();
    }

    public boolean isShowUpFlag() {
        return config != null && config.isShowUpFlag();
    }
}
