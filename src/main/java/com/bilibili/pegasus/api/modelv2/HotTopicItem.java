/*
 * Hot topic card holding a description and a list of topic entries. The entries are returned
 * through the child-list interface.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasChildList;

import java.util.List;

@Keep
public class HotTopicItem extends BasicIndexItem implements HasChildList<HotTopicItem.TopicItem> {
    @JSONField(name = "items")
    @Nullable
    public List<TopicItem> items;

    @JSONField(name = "desc")
    @Nullable
    public String desc;

    /**
     * Returns the parsed items list itself, which may be null.
     */
    @Nullable
    @Override
    public List<TopicItem> getChildList() {
        return items;
    }

    /**
     * A single topic entry, itself an index item, with a name string parsed from JSON.
     */
    @Keep
    public static class TopicItem extends BasicIndexItem {
        @JSONField(name = "name")
        @Nullable
        public String name;

    }
}
