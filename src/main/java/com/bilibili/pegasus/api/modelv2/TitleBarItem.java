package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class TitleBarItem extends BasicIndexItem {
    @JSONField(name = "more_text")
    @Nullable
    public String moreText;
}
