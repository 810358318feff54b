/*
 * Holds an invitation value and a price limit string read from s_price_limit. invitation has no
 * JSON name, so it binds by its field name.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class DealSetting {

    public int invitation;
    @JSONField(name = "s_price_limit")
    @Nullable
    public String price;
}
