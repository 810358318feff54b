package com.bilibili.search.api.converge;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.search.api.SearchVideoItem;

import java.util.List;

/** A page of a converge (collection) result: its videos. */
@Keep
public class ConvergePageItem {
    @Nullable
    @JSONField(name = "items")
    public List<SearchVideoItem> items;
}
