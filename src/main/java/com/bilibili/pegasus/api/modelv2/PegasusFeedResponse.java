/*
 * Top-level feed response as fastjson reads it. It holds the list of BasicIndexItem cards, the
 * version string from the ver key and a Config block, each possibly null.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

import java.util.ArrayList;

@Keep
public class PegasusFeedResponse {
    @JSONField(name = "items")
    @Nullable
    public ArrayList<BasicIndexItem> items;
    @JSONField(name = "ver")
    @Nullable
    public String feedVer;
    @JSONField(name = "config")
    @Nullable
    public Config config;
}
