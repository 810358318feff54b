package com.bilibili.bplus.following.event.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A video event's page: its name, the topic it stands for, the video list's id (sid) and the sort
 * tabs that FollowingVideoEventPageConfigParser collects from its sort modules.
 */
@Keep
public class FollowingVideoEventPageConfig {
    @Nullable
    public String title;
    @Nullable
    public String name;
    @JSONField(name = "foreign_id")
    public long foreignId;
    public long sid;
    @Nullable
    @JSONField(deserialize = false, serialize = false)
    public List<FollowingVideoEventSortItem> sortList;
}
