package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A read list: the author's collection of articles. */
@Keep
public class ArticleList implements java.io.Serializable {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "image_url")
    public String imageUrl;
    @JSONField(name = "summary")
    public String summary;
    @JSONField(name = "articles_count")
    public int articlesCount;
    @JSONField(name = "publish_time")
    public long publishTime;
    @JSONField(name = "read")
    public long read;
    @JSONField(name = "words")
    public long words;
}
