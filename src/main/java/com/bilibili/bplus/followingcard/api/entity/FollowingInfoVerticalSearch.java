/*
 * Fastjson model of a search result page, holding dynamic cards, topics, attentions, a track id
 * and paging data.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class FollowingInfoVerticalSearch {
    @Nullable
    public FollowingAttention attentions;
    @Nullable
    @JSONField(name = "dynamic_cards")
    public List<FollowingCard> cards;
    @Nullable
    public List<TopicsBean> topics;

    @Nullable
    @JSONField(name = "track_id")
    public String trackId;

    /**
     * Parsed as a boolean here, unlike the int has_more flag in FollowingInfo.
     */
    @JSONField(name = "has_more")
    public boolean hasMore;

    @JSONField(name = "total_cnt")
    public int totalCnt;

    /**
     * One topic entry. Its snake_case fields map to JSON keys of the same name without
     * annotations.
     */
    @Keep
    public static class TopicsBean {
        @Nullable
        @JSONField(name = "is_activity")
        public int isActivity;
        @Nullable
        @JSONField(name = "topic_link")
        public String topicLink;

        @Nullable
        public String topic_name;
        public int dy_cnt;
        public int fans_cnt;
        public int topic_id;
    }
}
