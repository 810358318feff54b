package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** A video result: its cover, length in seconds, and play and danmaku counts. */
@Keep
public class SearchVideoItem extends BaseSearchItem {
    @Nullable
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "duration")
    public int duration;
    @JSONField(name = "play")
    public int play;
    @JSONField(name = "danmaku")
    public int danmaku;
    /** The part of the page that the video was shown in, for its reports. */
    @Nullable
    @JSONField(name = "area")
    public String area;
}
