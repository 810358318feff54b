package com.bilibili.bplus.following.event.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** One sort tab of a video event's list: its title and the sort id it asks the list for. */
@Keep
public class FollowingVideoEventSortItem {
    @Nullable
    public String title;
    @JSONField(name = "item_id")
    public long itemId;
}
