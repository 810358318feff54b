package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

/** One video of a converge page: the cover with its texts and icons. */
@Keep
public class ConvergeItem extends BasicIndexItem {
    @JSONField(name = "cover_left_text_1")
    @Nullable
    public String coverLeftTextFirst;
    @JSONField(name = "cover_left_icon_1")
    public int coverLeftIconFirst;
    @JSONField(name = "cover_left_text_2")
    @Nullable
    public String coverLeftTextSecond;
    @JSONField(name = "cover_left_icon_2")
    public int coverLeftIconSecond;
    @JSONField(name = "cover_right_text")
    @Nullable
    public String coverRightText;
    @JSONField(name = "badge")
    @Nullable
    public String badge;
}
