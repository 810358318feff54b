package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A comment on a game's detail page (and the hot comment list), with its author, ratings and replies.
 */
@Keep
public class RecommendComment {
    public String commentNo;
    public int gameBaseId;
    public long uid;
    public String userName;
    public String userFace;
    public int userLevel;
    public int verifyType;
    public String specialIdentity;
    public String deviceType;
    public boolean purchased;
    public int grade;
    public String content;
    public String publishTime;
    public int upCount;
    public int downCount;
    public int replyCount;
    public int evaluateStatus;
    public int reportStatus;
    public List<CommentReply> replyList;

    /** A reply under a comment; type 2 answers another reply's author. */
    @Keep
    public static class CommentReply {
        public String commentNo;
        public long uid;
        public String userName;
        public String toUserName;
        public int replyType;
        public boolean official;
        public String content;
    }
}
