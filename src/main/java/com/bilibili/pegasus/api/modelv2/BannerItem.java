package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;

@Keep
public class BannerItem extends BasicIndexItem {
    /**
     * id and index are primitives, so a missing key reads as 0 rather than null.
     */
    @JSONField(name = "id")
    public long id;

    @JSONField(name = "image")
    @Nullable
    public String image;

    @JSONField(name = "index")
    public int index;

    @JSONField(name = "title")
    @Nullable
    public String title;

    /**
     * Kept as a raw JSONObject so keys without a mapped field stay readable.
     */
    @JSONField(name = "extra")
    @Nullable
    public JSONObject extra;
}
