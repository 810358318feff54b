package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A topic of the discover page and the topic list: its picture, title, description and how many
 * games it gathers.
 */
@Keep
public class BiligameDiscoverTopic {
    @JSONField(name = "topic_id")
    public String topicId;
    public String title;
    public String image;
    public String description;
    @JSONField(name = "game_count")
    public int gameCount;

    @Override
    public String toString() {
        return "BiligameDiscoverTopic{topicId=" + topicId + ", title=" + title + ", gameCount=" + gameCount + '}';
    }
}
