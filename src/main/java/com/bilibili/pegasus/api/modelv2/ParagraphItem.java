/*
 * Fastjson model for a text card that adds only a nullable content string to the fields of
 * BasicIndexItem.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class ParagraphItem extends BasicIndexItem {
    @JSONField(name = "content")
    @Nullable
    public String content;
}
