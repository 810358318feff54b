package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): one of the anchor's videos in the anchor tab. */
@Keep
public class NorraRiaUpVideoItem {
    @JSONField(name = "aid")
    public long aid;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "pic")
    public String pic;

    /** Seconds. */
    @JSONField(name = "duration")
    public long duration;

    @JSONField(name = "stat")
    public Stat stat;

    @Keep
    public static class Stat {
        @JSONField(name = "view")
        public long viewCount;

        @JSONField(name = "danmaku")
        public long danmaku;
    }

    /** How many videos the anchor has. */
    @Keep
    public static class VideoCount {
        @JSONField(name = "count")
        public int count;
    }
}
