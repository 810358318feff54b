package com.bilibili.music.app.base.cache;

import com.bilibili.opd.app.core.database.annotation.PrimaryKey;
import com.bilibili.opd.app.core.database.annotation.Table;

/**
 * One cached object as a row of the cache table: its key (class name and cache id) and its JSON.
 */
@Table(name = "music_cache")
public class CacheBean {
    @PrimaryKey
    private String key;
    private String json;

    public void setKey(String key) {
        this.key = key;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
