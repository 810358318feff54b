/*
 * Entrance card whose sub-entries are parsed from items and returned through the child-list
 * interface.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasChildList;

import java.util.List;

@Keep
public class EntranceItem extends BasicIndexItem implements HasChildList<BasicIndexItem> {
    @JSONField(name = "items")
    @Nullable
    public List<BasicIndexItem> item;

    /**
     * Returns the parsed list directly, which is null when items is missing from the response.
     */
    @Nullable
    @Override
    public List<BasicIndexItem> getChildList() {
        return item;
    }

}
