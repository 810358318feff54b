/*
 * Holds one article search result bound by fastjson: author, image URL list, and play, like and
 * reply counts, each read from the JSON key named in its annotation.
 */
package com.bilibili.search.api;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SearchArticleItem extends BaseSearchItem {

    @Nullable
    @JSONField(name = "author")
    public String author;

    @Nullable
    @JSONField(name = "image_urls")
    public List<String> imageUrls;

    @JSONField(name = "play")
    public int playCount;

    @JSONField(name = "like")
    public int likeCount;

    @JSONField(name = "reply")
    public int replyCount;
}
