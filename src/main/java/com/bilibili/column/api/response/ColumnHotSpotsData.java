package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The reply of a hot topic's page: the topic, a page of its articles, and the cursor of the next page. */
@Keep
public class ColumnHotSpotsData {
    @JSONField(name = "code")
    public int code;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "data")
    public Data data;
    @JSONField(name = "cursor")
    public int cursor;

    @Keep
    public static class Data {
        @JSONField(name = "hotspot")
        public ColumnHotspot hotspot;
        @JSONField(name = "articles")
        public List<Column> columns;
    }
}
