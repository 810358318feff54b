/*
 * Wraps the is_attention value as an int, set either through the constructor or by fastjson
 * through the no-argument constructor.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class RecommendInfo {

    @JSONField(name = "is_attention")
    public int isAttention;

    public RecommendInfo() {
    }

    public RecommendInfo(int isAttention) {
        this.isAttention = isAttention;
    }
}
