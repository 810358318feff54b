/*
 * Fastjson model of one fold group, listing the dynamic ids it holds under dynamic_ids.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class FollowingFolder {
    @Nullable
    @JSONField(name = "dynamic_ids")
    public List<Long> dynamicIds;
}
