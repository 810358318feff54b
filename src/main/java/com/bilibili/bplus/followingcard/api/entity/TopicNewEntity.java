/*
 * Models a topic feed response: two lists of topic groups under dynamic_news and dynamic_history,
 * the followed topics, optional attention data and a hot topic. Each DynamicBean groups the cards
 * of one topic with its name, id, update count, link and activity flag. Null() builds an empty
 * instance whose isErrorObj flag lets callers tell it apart from a parsed response.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.HotTopic;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicInfo;

import java.util.List;

@Keep
public class TopicNewEntity {
    @JSONField(name = "dynamic_news")
    private List<DynamicBean> dynamicNews;
    @JSONField(name = "dynamic_history")
    private List<DynamicBean> dynamicHistory;
    @JSONField(name = "topic_follow_list")
    private List<TopicInfo> topicFollowList;
    /**
     * There is no JSONField on this field, so its JSON key is the field name itself.
     */
    @Nullable
    public FollowingAttention attentions;
    private HotTopic hotTopic;
    /**
     * Only Null() sets this to true; objects built any other way keep false.
     */
    public boolean isErrorObj = false;

    /**
     * Every list and object on the result stays null, so reading them without first checking
     * isErrorObj yields null.
     */
    public static TopicNewEntity Null(){
        TopicNewEntity obj = new TopicNewEntity();
        obj.isErrorObj = true;
        return obj;
    }

    public List<DynamicBean> getDynamicNews() {
        return dynamicNews;
    }

    public void setDynamicNews(List<DynamicBean> dynamicNews) {
        this.dynamicNews = dynamicNews;
    }

    public List<DynamicBean> getDynamicHistory() {
        return dynamicHistory;
    }

    public void setDynamicHistory(List<DynamicBean> dynamicHistory) {
        this.dynamicHistory = dynamicHistory;
    }

    public List<TopicInfo> getTopicFollowList() {
        return topicFollowList;
    }

    public void setTopicFollowList(List<TopicInfo> topicFollowList) {
        this.topicFollowList = topicFollowList;
    }

    public HotTopic getHotTopic() {
        return hotTopic;
    }

    public void setHotTopic(HotTopic hotTopic) {
        this.hotTopic = hotTopic;
    }

    @Keep
    public static class DynamicBean {
        @JSONField(name = "topic_name")
        private String topicName;
        @JSONField(name = "update_num")
        private int updateNum;
        @JSONField(name = "topic_id")
        private long topicId;
        /**
         * Bound by its field name and may be null, so guard it before iterating.
         */
        @Nullable
        public List<FollowingCard> cards;
        /**
         * Excluded from JSON in both directions, so it is false after parsing and changes only
         * through setNew().
         */
        @JSONField(deserialize = false, serialize = false)
        private boolean isNew;
        @JSONField(name = "topic_link")
        @Nullable
        public String topicLink;
        @JSONField(name = "is_activity")
        public int isActivity = 0; //默认0不是活动 1为活动

        public String getTopicName() {
            return topicName;
        }

        public void setTopicName(String topicName) {
            this.topicName = topicName;
        }

        public int getUpdateNum() {
            return updateNum;
        }

        public void setUpdateNum(int updateNum) {
            this.updateNum = updateNum;
        }

        public long getTopicId() {
            return topicId;
        }

        public void setTopicId(long topicId) {
            this.topicId = topicId;
        }

        @Nullable
        public List<FollowingCard> getCards() {
            return cards;
        }

        public void setCards(@Nullable List<FollowingCard> cards) {
            this.cards = cards;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setNew(boolean aNew) {
            isNew = aNew;
        }
    }

}
