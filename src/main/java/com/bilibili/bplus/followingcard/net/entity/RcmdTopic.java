/*
 * A topic entry from JSON that serves as a TopicListInfo. isNew is always false, and topicName
 * returns the stored name as is. isActivity is true only when is_activity equals 1, the value of
 * ACTIVITY_SHOW; 0 or any other number gives false.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep()
public class RcmdTopic implements TopicListInfo {

    @JSONField(name = "topic_name")
    public String topicName = "";
    @JSONField(name = "topic_link")
    public String topicLink;
    @JSONField(name = "is_activity")
    public int isActivity;
    @JSONField(name = "topic_id")
    public long topicId;

    @Override
    public boolean isNew() {
        return false;
    }

    @Override
    public String topicName() {
        return topicName;
    }

    @Override
    public boolean isActivity() {
        return isActivity == 1;
    }
}
