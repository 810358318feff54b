/*
 * Holds the integer under like_state, exposed as state.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class FollowingLikeState {
    @JSONField(name = "like_state")
    public int state;
}
