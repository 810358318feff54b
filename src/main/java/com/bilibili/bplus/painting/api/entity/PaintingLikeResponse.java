/*
 * Binds the response's type key to likeState.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingLikeResponse {

    @JSONField(name = "type")
    public int likeState;
}
