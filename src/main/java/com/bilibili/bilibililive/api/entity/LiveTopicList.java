/*
 * Wraps the topic_list JSON array as a list of strings. The list stays null if the key is missing.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 话题列表类
 */
@Keep
public class LiveTopicList {

    @JSONField(name = "topic_list")
    public List<String> topicList;

}
