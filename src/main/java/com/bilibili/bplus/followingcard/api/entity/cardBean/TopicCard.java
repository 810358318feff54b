/*
 * Maps the count of followed topics and the top topic list. The count starts at -1, so a payload
 * without follow_topic_num leaves it at -1 instead of 0.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class TopicCard {
    /**
     * top_list : {"topic_id":0,"topic_name":"string","topic_link":"string","is_atten":0}
     * follow_topic_num : 0
     */

    @JSONField(name = "follow_topic_num")
    public int num = -1;
    @JSONField(name = "top_list")
    @Nullable
    public List<TopicInfo> list;

}
