package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** A hot recommendation list (the home page's recommend dialog): its title, text and items. */
@Keep
public class RecommendDetail {
    @JSONField(name = "title")
    public String title;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "items")
    public List<RecommendDetailItem> items;
}
