/*
 * Holds one page of topic aggregates read from JSON, with the page size, page number and
 * BiligameDiscoverTopic entries.
 */
package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 专题聚合
 */
@Keep
public class BiligameTotalTopic {

    /**
     * 分页数量
     */
    @JSONField(name = "page_size")
    public int pageSize;
    /**
     * 页码
     */
    @JSONField(name = "page_number")
    public int pageNumber;
    /**
     * 专题列表
     */
    public List<BiligameDiscoverTopic> list;

    @Override
    public String toString() {
        // Prints pageNumber before pageSize, and prints list through the list's own toString.
        return "BligameTotalTopic{" +
                "pageNumber=" + pageNumber +
                ", pageSize=" + pageSize +
                ", list=" + list +
                '}';
    }
}
