/*
 * Holds one page of invite data: the orders list as DealFollowingCard entries, the attentions, an
 * offset and a has_more flag.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.DealFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.FollowingAttention;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.List;

@Keep()
public class InviteFollowingInfo {

    @Nullable
    @JSONField(name = "orders")
    public List<DealFollowingCard> cards;
    /**
     * normalCards is excluded from JSON in both directions, so parsing always leaves it null.
     */
    @Nullable
    @JSONField(deserialize = false,serialize = false)
    public List<FollowingCard> normalCards;
    /**
     * offset has no JSON name and binds by its field name.
     */
    public long offset;
    @JSONField(name = "has_more")
    public int hasMore;
    @Nullable
    @JSONField(name = "attentions")
    public FollowingAttention attentions;
}
