/*
 * Holds a topic notification payload: a topic count, a roll flag, optional cards and the
 * followed-topic list bound from topic_follow_list.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;

import java.util.List;

@Keep
public class TopicNotifyEntity {
    /**
     * These snake_case names carry no JSONField, so fastjson binds them through the accessor
     * names; renaming the field or its getter and setter changes the JSON key.
     */
    private int topic_num;
    private int need_roll;
    @Nullable
    public List<FollowingCard> cards;

    public int getTopic_num() {
        return topic_num;
    }

    public void setTopic_num(int topic_num) {
        this.topic_num = topic_num;
    }

    public int getNeed_roll() {
        return need_roll;
    }

    public void setNeed_roll(int need_roll) {
        this.need_roll = need_roll;
    }

    @Nullable
    public List<FollowingCard> getCards() {
        return cards;
    }

    public void setCards(@Nullable List<FollowingCard> cards) {
        this.cards = cards;
    }

    @JSONField(name = "topic_follow_list")
    @Nullable
    private List<TopicInfo> topicFollowList;

    public List<TopicInfo> getTopicFollowList() {
        return topicFollowList;
    }

    public void setTopicFollowList(List<TopicInfo> topicFollowList) {
        this.topicFollowList = topicFollowList;
    }
}
