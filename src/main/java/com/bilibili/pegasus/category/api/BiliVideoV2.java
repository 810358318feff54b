package com.bilibili.pegasus.category.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/** A video of a region's lists: its cover, counts, uploader and where a tap goes. */
@Keep
public class BiliVideoV2 {
    @JSONField(name = "title")
    @Nullable
    public String title;
    @JSONField(name = "cover")
    @Nullable
    public String cover;
    @JSONField(name = "uri")
    @Nullable
    public String uri;
    @JSONField(name = "param")
    @Nullable
    public String param;
    /** "av" for a video, "bangumi" for a season. */
    @JSONField(name = "goto")
    @Nullable
    public String jumpTo;
    @JSONField(name = "name")
    @Nullable
    public String name;
    @JSONField(name = "rid")
    public int rid;
    @JSONField(name = "rname")
    @Nullable
    public String rname;
    @JSONField(name = "play")
    public int play;
    @JSONField(name = "danmaku")
    public int danmaku;
    @JSONField(name = "reply")
    public int reply;
    @JSONField(name = "favourite")
    public int favourite;
    /** In seconds. */
    @JSONField(name = "duration")
    public long duration;
    /** Publication time, in seconds. */
    @JSONField(name = "pubdate")
    public long ptime;
    @JSONField(name = "ugc_pay")
    public int ugcPay;

    /** Set by the lists for the recommended videos that they show ahead of the new ones. */
    @JSONField(serialize = false, deserialize = false)
    public boolean hotRecommend;

    /** The video's id: its avid, the param of a video card (0 where that isn't a number). */
    public long videoId() {
        try {
            return param == null ? 0 : Long.parseLong(param);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
