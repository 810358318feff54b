package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** An article of the author's own lists (published or draft): title, covers, review state, counts, last change. */
@Keep
public class ColumnBaseItemData {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "image_urls")
    public List<String> imageUrlList;
    @JSONField(name = "state")
    public int state;
    @JSONField(name = "stats")
    public Stats stats;
    @JSONField(name = "mtime")
    public long mtime;

    @Keep
    public static class Stats {
        @JSONField(name = "view")
        public int view;
        @JSONField(name = "reply")
        public int reply;
        @JSONField(name = "like")
        public int like;
        @JSONField(name = "coin")
        public int coin;
        @JSONField(name = "favorite")
        public int favorite;
    }
}
