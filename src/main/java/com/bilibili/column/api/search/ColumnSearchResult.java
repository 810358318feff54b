package com.bilibili.column.api.search;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.column.api.response.Column;

import java.util.List;

/** One page of the search's article results: the articles and the count of pages. */
@Keep
public class ColumnSearchResult {
    @JSONField(name = "items")
    public List<Column> items;
    @JSONField(name = "pages")
    public int pages;
}
