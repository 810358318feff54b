package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An entry of a recommended section of the search discover page: a video (author, length, plays,
 * danmakus) or a season (label, rating, badge, media type, follows).
 */
@Keep
public class PreRecommendItem {
    @Nullable
    @JSONField(name = "goto")
    public String goTo;
    @Nullable
    @JSONField(name = "param")
    public String param;
    @Nullable
    @JSONField(name = "title")
    public String title;
    @Nullable
    @JSONField(name = "cover")
    public String cover;
    @Nullable
    @JSONField(name = "uri")
    public String uri;
    @Nullable
    @JSONField(name = "author")
    public String author;
    @JSONField(name = "duration")
    public int duration;
    @JSONField(name = "play")
    public int play;
    @JSONField(name = "danmaku")
    public int danmaku;
    @Nullable
    @JSONField(name = "label")
    public String label;
    @JSONField(name = "rating")
    public float rating;
    @JSONField(name = "vote")
    public int ratingCount;
    @Nullable
    @JSONField(name = "badge")
    public String badge;
    @JSONField(name = "media_type")
    public int mediaType;
    @JSONField(name = "attentions")
    public int attentions;
    /** The response's track id, set on each item as on its section. */
    @Nullable
    public String trackId;
}
