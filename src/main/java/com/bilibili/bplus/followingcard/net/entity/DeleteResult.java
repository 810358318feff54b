/*
 * Holds the integer under the result key of a delete reply, exposed as code.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class DeleteResult {
    @JSONField(name = "result")
    public int code;
}
