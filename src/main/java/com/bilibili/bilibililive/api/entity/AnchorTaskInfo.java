package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The anchor's task entrance (LiveStreamApi.getAnchorTasks): whether the reward entry shows,
 * whether a reward waits to be noticed, and the task page's address.
 */
@Keep
public class AnchorTaskInfo {
    @JSONField(name = "show_reward_entry")
    public int showRewardEntry;

    @JSONField(name = "reward_should_notice")
    public int rewardShouldNotice;

    @JSONField(name = "url")
    public String url;
}
