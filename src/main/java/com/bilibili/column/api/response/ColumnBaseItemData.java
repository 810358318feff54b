package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * An article of the author's own lists (published or draft): title, covers, review state, counts, last change,
 * how often it may still be edited; the manager's action sheet gets it in its arguments.
 */
@Keep
public class ColumnBaseItemData implements Serializable {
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
    @JSONField(name = "edit_times")
    public int editTimes;

    @Keep
    public static class Stats implements Serializable {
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
