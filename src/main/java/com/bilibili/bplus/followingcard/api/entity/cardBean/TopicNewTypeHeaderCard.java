/*
 * Header data for a topic: its name, id, update count and link. All four are set by the single
 * constructor and are then read or changed through plain getters and setters that do no checks.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;

@Keep
public class TopicNewTypeHeaderCard {
    private String topicName;
    private long topicId;
    private int updateNum;
    private String topicLink;

    /**
     * There is no no-argument constructor, so every instance needs all four values when it is
     * created.
     */
    public TopicNewTypeHeaderCard(String topicName, long topicId, int updateNum, String topicLink) {
        this.topicName = topicName;
        this.topicId = topicId;
        this.updateNum = updateNum;
        this.topicLink = topicLink;
    }

    public String getTopicLink() {
        return topicLink;
    }

    public void setTopicLink(String topicLink) {
        this.topicLink = topicLink;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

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


}
