/*
 * Keeps an order id with optional reward and repost strings. The three-argument constructor stores
 * its third argument as repostString.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep
public class DealInfo {
    public long orderId;
    @Nullable
    public String reward;
    @Nullable
    public String repostString;

    public DealInfo() {}

    public DealInfo(long orderId, @Nullable String reward, @Nullable String string) {
        this.orderId = orderId;
        this.reward = reward;
        this.repostString = string;
    }
}
