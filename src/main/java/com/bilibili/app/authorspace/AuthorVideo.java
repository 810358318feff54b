/*
 * Data holder that fastjson fills from one JSON object, matching each key named in @JSONField to a
 * public field; every field except ptime may be null.
 */
package com.bilibili.app.authorspace;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AuthorVideo {
    @JSONField(name = "cover")
    @Nullable
    public String cover;
    @JSONField(name = "danmaku")
    @Nullable
    public String danmaku;
    @JSONField(name = "duration")
    @Nullable
    public String duration;
    /**
     * The JSON key goto maps to goTo because goto is a reserved Java word.
     */
    @JSONField(name = "goto")
    @Nullable
    public String goTo;
    @JSONField(name = "param")
    @Nullable
    public String param;
    @JSONField(name = "play")
    @Nullable
    public String play;
    /**
     * A primitive, so a missing ptime key leaves 0.
     */
    @JSONField(name = "ptime")
    public long ptime;
    @JSONField(name = "title")
    @Nullable
    public String title;
    @JSONField(name = "uri")
    @Nullable
    public String uri;
}
