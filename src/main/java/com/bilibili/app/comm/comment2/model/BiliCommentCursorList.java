package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A cursor page of a thread's comments, with its pinned and hot ones on the first page. */
@Keep
public class BiliCommentCursorList {
    @JSONField(name = "assist")
    public int assistant;

    @JSONField(name = "blacklist")
    public int blackList;

    @JSONField(name = "config")
    public BiliCommentConfig config;

    @JSONField(name = "cursor")
    public BiliCommentCursor cursor;

    @JSONField(name = "replies")
    public List<BiliComment> replies;

    @JSONField(name = "hots")
    public List<BiliComment> hots;

    @JSONField(name = "top")
    public BiliCommentTop top;

    @JSONField(name = "upper")
    public Upper upper;

    @JSONField(name = "notice")
    public BiliCommentNotice notice;

    @JSONField(name = "folder")
    public BiliCommentFolder folder;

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

    @Keep
    public static class Upper {
        @JSONField(name = "mid")
        public long mid;
    }
}
