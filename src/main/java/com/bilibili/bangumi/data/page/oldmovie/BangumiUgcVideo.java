package com.bilibili.bangumi.data.page.oldmovie;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A user video of a region's list: its title, cover, link, id (param), uploader and counts. */
@Keep
public class BangumiUgcVideo {
    @JSONField(name = "title")
    public String title;

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "uri")
    public String uri;

    @JSONField(name = "param")
    public String param;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "page_name")
    public String pageName;

    @JSONField(name = "play")
    public long play;

    @JSONField(name = "danmaku")
    public long danmaku;

    @JSONField(name = "reply")
    public long reply;

    @JSONField(name = "duration")
    public long duration;

    /** The video's id (its param), 0 when it isn't a number. */
    public int videoId() {
        try {
            return Integer.parseInt(param);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
