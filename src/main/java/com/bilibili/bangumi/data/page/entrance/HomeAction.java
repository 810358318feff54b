package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** An entry of a home page's action row: its icon, title and the link it opens. */
@Keep
public class HomeAction {
    @JSONField(name = "icon")
    public String icon;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "url")
    public String url;

    public String getUrl() {
        return url;
    }
}
