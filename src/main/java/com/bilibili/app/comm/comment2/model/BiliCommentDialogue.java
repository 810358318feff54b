package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The replies of one conversation under a comment, by floor. */
@Keep
public class BiliCommentDialogue {
    @JSONField(name = "assist")
    public int assistant;

    @JSONField(name = "blacklist")
    public int blackList;

    @JSONField(name = "config")
    public BiliCommentConfig config;

    @JSONField(name = "replies")
    public List<BiliComment> replies;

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
