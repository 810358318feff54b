package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A numbered page of a thread's comments. */
@Keep
public class BiliCommentList {
    @JSONField(name = "assist")
    public int assistant;

    @JSONField(name = "blacklist")
    public int blackList;

    @JSONField(name = "config")
    public BiliCommentConfig config;

    @JSONField(name = "page")
    public BiliCommentPage page;

    @JSONField(name = "replies")
    public List<BiliComment> replies;

    @JSONField(name = "top")
    public BiliComment top;

    @JSONField(name = "upper")
    public BiliCommentUpper upper;

    @JSONField(name = "vote")
    public int vote;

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
