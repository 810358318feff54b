package com.bilibili.app.comm.comment2.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A page of a thread's log of deleted comments, with the counts of deletions and reports. */
@Keep
public class BiliCommentDeleteHistory {
    @JSONField(name = "logs")
    public List<DeleteLog> logs;

    @JSONField(name = "page")
    public Page page;

    @JSONField(name = "reply_count")
    public int replyCount;

    @JSONField(name = "report_count")
    public int reportCount;

    @Keep
    public static class Page {
        @JSONField(name = "num")
        public int num;

        @JSONField(name = "size")
        public int size;

        @JSONField(name = "pages")
        public int pages;

        @JSONField(name = "total")
        public int total;
    }

    @Keep
    public static class DeleteLog {
        @JSONField(name = "reply_mid")
        public long commentUserMid;

        @JSONField(name = "reply_uname")
        public String commentUserName;

        @JSONField(name = "reply_face")
        public String commentUserAvatar;

        @JSONField(name = "operator_name")
        public String operatorName;

        /** 1 when the uploader deleted it. */
        @JSONField(name = "operator_type")
        public int operatorType;

        @JSONField(name = "time_desc")
        public String timeDesc;

        public String getUserNickName() {
            return commentUserName;
        }

        public boolean isUploader() {
            return operatorType == 1;
        }
    }
}
