/*
 * Maps the JSON key "follow" to an int; @Keep keeps it from being stripped during shrinking.
 */
package com.bilibili.bplus.im.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class FollowStatus {
    @JSONField(name = "follow")
    public int follow;
}
