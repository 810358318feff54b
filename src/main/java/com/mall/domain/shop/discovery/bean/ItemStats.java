/*
 * Per-video counters from the stat object, mapping the JSON keys damaku and view onto long fields.
 */
package com.mall.domain.shop.discovery.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class ItemStats implements Serializable {
    @JSONField(name = "damaku")
    public long damakuCount;
    @JSONField(name = "view")
    public long viewCount;
}
