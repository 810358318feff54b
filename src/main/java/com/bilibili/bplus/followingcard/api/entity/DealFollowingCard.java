/*
 * Maps one order entry from JSON: the dynamic card, the user profile, reward and total-price
 * strings, repost text, creation time, order id and a follow flag.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class DealFollowingCard {
    @JSONField(name = "dynamic_card")
    @Nullable
    public FollowingCard card;
    @JSONField(name = "user_profile")
    @Nullable
    public UserProfile userProfile;
    /**
     * Starts as an empty string, not null, so a missing key still yields a usable value.
     * repostContent works the same way.
     */
    @JSONField(name = "s_reward")
    public String rewardString = "";
    @JSONField(name = "s_total_price")
    @Nullable
    public String totalPrice;
    @JSONField(name = "repost_content")
    public String repostContent = "";
    @JSONField(name = "create_time")
    public long createTime;
    @JSONField(name = "order_id")
    public long orderId;
    @JSONField(name = "is_followed")
    public int isFollowed;
}
