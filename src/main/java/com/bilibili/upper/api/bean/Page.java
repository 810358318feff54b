/*
 * Holds paging data for article lists: count, pn and ps as ints, each bound by an explicit JSON
 * name.
 */
package com.bilibili.upper.api.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Page {
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "pn")
    public int pn;
    @JSONField(name = "ps")
    public int ps;
}
