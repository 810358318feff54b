package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A home feed card's counts: likes, views and replies.
 */
@Keep
public class HomeFeedsListStatsBean {
    @JSONField(name = "like")
    private long like;

    @JSONField(name = "view")
    private long view;

    @JSONField(name = "reply")
    private long reply;

    public long getLike() {
        return like;
    }

    public void setLike(long like) {
        this.like = like;
    }

    public long getView() {
        return view;
    }

    public void setView(long view) {
        this.view = view;
    }

    public long getReply() {
        return reply;
    }

    public void setReply(long reply) {
        this.reply = reply;
    }
}
