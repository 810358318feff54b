package com.bilibili.column.api.response;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/** The recommended tab of the column home: banners, hot topics, articles and the rank card. */
@Keep
public class ColumnHomeTab {
    @JSONField(name = "banners")
    public List<ColumnBanner> banners;
    @JSONField(name = "hotspots")
    public List<ColumnHotspot> hotspots;
    @JSONField(name = "articles")
    public List<Column> articles;
    @JSONField(name = "ranks")
    public List<Column> ranks;
}
