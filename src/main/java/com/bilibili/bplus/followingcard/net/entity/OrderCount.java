/*
 * Holds the integer under the cnt key, exposed as count.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class OrderCount {
    @JSONField(name = "cnt")
    public int count;
}
