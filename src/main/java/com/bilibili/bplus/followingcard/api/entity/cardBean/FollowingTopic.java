/*
 * Maps the followed-topics response into a pinned list and a common list of TopicInfo.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class FollowingTopic {

    /**
     * The field name differs from the key; it is filled from "top_list".
     */
    @Nullable
    @JSONField(name = "top_list")
    public List<TopicInfo> overhead_list;
    @Nullable
    @JSONField(name = "common_list")
    public List<TopicInfo> common_list;
}
