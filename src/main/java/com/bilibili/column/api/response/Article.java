package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** One article of a read list. */
@Keep
public class Article implements java.io.Serializable {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "publish_time")
    public long publishTime;
}
