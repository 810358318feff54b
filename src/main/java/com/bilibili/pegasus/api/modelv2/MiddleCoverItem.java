/*
 * Fastjson fills this feed card from a JSON item. It adds a badge, up to three left cover texts, a
 * right cover text, two left icon codes, a ratio and a description to the fields inherited from
 * BasicIndexItem.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class MiddleCoverItem extends BasicIndexItem {
    @JSONField(name = "badge")
    @Nullable
    public String badge;
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftTextOne;
    @JSONField(name = "cover_left_text_2")
    @Nullable
    public String coverLeftTextTwo;
    @JSONField(name = "cover_left_text_3")
    @Nullable
    public String coverLeftTextThree;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightText;
    @JSONField(name = "cover_left_icon_1")
    @Nullable
    public int coverLeftIconOne;
    @JSONField(name = "cover_left_icon_2")
    @Nullable
    public int coverLeftIconTwo;
    /**
     * When a key is absent from the JSON, ratio stays at the int default of 0, as do both icon
     * fields above.
     */
    @JSONField(name = "ratio")
    public int ratio;
    @JSONField(name = "desc")
    @Nullable
    public String desc;
}
