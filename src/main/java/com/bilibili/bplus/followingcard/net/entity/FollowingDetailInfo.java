/*
 * Holds one card from the card key, attention data bound by the field name attentions, and a
 * result integer. card and attentions are null when absent.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.FollowingAttention;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

@Keep()
public class FollowingDetailInfo {
    @Nullable
    @JSONField(name = "card")
    public FollowingCard mCard;
    @Nullable
    public FollowingAttention attentions;
    @JSONField(name = "result")
    public int mResult;
}
