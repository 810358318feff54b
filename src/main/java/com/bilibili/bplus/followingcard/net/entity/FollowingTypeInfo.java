/*
 * Holds the list of FollowingType entries and the cd_time value, kept in refreshTime. items is
 * null when the payload has none.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep()
public class FollowingTypeInfo {

    /**
     * 刷新时间
     */
    @JSONField(name = "cd_time")
    public int refreshTime;
    @Nullable
    public List<FollowingType> items;
}
