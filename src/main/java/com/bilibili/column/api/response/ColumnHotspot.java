package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A hot topic: its title, tag, hot mark and counts. */
@Keep
public class ColumnHotspot {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "tag")
    public String tag;
    /** Whether the topic shows the hot mark. */
    @JSONField(name = "icon")
    public boolean icon;
    @JSONField(name = "stats")
    public Stats stats;

    @Keep
    public static class Stats {
        @JSONField(name = "read")
        public long read;
        @JSONField(name = "reply")
        public long reply;
        /** The topic's article count. */
        @JSONField(name = "count")
        public long count;
    }
}
