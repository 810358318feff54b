package com.bilibili.bplus.following.event.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.FollowingAttention;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One page of an event topic: its header (title, the topic it stands for, the follow state) and
 * the cards that EventTopicResponseParser builds from its modules. The module flagged as the feed
 * goes to the paging section, which then pages on with its own params.
 */
@Keep
public class FollowingEventTopic {
    @Nullable
    public String title;
    @JSONField(name = "foreign_id")
    public long foreignId;
    @Nullable
    public String offset;
    @JSONField(name = "has_more")
    public boolean hasMore;
    @Nullable
    public FollowingAttention attentions;
    @Nullable
    @JSONField(name = "dynamic_info")
    public DynamicInfo dynamicInfo;

    @Nullable
    @JSONField(deserialize = false, serialize = false)
    public List<FollowingCard> cards;
    @JSONField(deserialize = false, serialize = false)
    public String pagingSection = "";
    @JSONField(deserialize = false, serialize = false)
    public List<FollowingCard> pagingSectionCards = new ArrayList<>();
    @JSONField(deserialize = false, serialize = false)
    public Map<String, String> pagingParams = new HashMap<>();
    @JSONField(deserialize = false, serialize = false)
    public Map<String, String> sectionTrackingParams = new HashMap<>();

    @Keep
    public static class DynamicInfo {
        @JSONField(name = "discuss_count")
        public long discussCount;
        @JSONField(name = "view_count")
        public long viewCount;
        @JSONField(name = "is_followed")
        public boolean followed;
    }
}
