/*
 * Holds the category of an article list: its name, tid and count, bound by explicit JSON names.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Type {
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "tid")
    public long tid;
    @JSONField(name = "count")
    public long count;
}
