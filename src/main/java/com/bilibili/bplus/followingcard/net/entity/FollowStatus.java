/*
 * Holds the integer read from the follow key, kept in follow.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class FollowStatus {
    @JSONField(name = "follow")
    public int follow;
}
