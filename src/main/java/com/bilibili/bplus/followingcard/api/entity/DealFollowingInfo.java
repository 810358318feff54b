/*
 * Holds one page of order entries from JSON, with its pre-toast, offset string and total.
 * normalCards is excluded from JSON in both directions, so it can only be set in code.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class DealFollowingInfo {
    @JSONField(name = "pre_toast")
    public String preToast;
    @JSONField(name = "cur_offset_str")
    public String currentOffset;
    public int total;
    @JSONField(name = "orders")
    @Nullable
    public List<DealFollowingCard> cards;
    @JSONField(deserialize = false, serialize = false)
    @Nullable
    public List<FollowingCard> normalCards;
}
