package com.bilibili.app.comm.comment2.input.view;

/**
 * The comment that the input answers: the name shown in the reply hint and prefixed to the
 * message, and the id sent as the reply's parent.
 */
public class CommentInputCallback {
    private final String replyName;
    private final long replyId;

    public CommentInputCallback(String replyName, long replyId) {
        this.replyName = replyName;
        this.replyId = replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getTargetName() {
        return replyName;
    }

    public long getReplyId() {
        return replyId;
    }
}
