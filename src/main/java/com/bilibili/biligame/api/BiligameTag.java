/*
 * Describes one tag read from JSON: its id, name, numeric category and icon.
 */
package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 标签
 */
@Keep
public class BiligameTag {
    /**
     * Read from the tag_id key as a long.
     */
    @JSONField(name = "tag_id")
    public long tagid;

    /**
     * 标签名称
     */
    public String name;

    /**
     * 标签类别
     */
    public int type;
    /**
     * 标签icon
     */
    public String icon;
}
