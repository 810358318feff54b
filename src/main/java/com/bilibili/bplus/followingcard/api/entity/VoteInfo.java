/*
 * Wraps a vote reply: the user's votes under my_votes and the full VoteExtend details.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class VoteInfo {
    @JSONField(name = "my_votes")
    public List<Integer> myVotes;

    /**
     * 返回详情的相关投票信息，需要用户手动投票成功后返回的消息
     */
    public VoteExtend info;

    private boolean isFake = false;

    public boolean isFake() {
        return isFake;
    }

    public static VoteInfo Null(){
        VoteInfo voteInfo = new VoteInfo();
        voteInfo.isFake = true;
        return voteInfo;
    }
}
