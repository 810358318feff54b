package com.bilibili.search.api;

import android.support.annotation.Nullable;

import java.util.List;

/** One page of a typed search (users, columns), as SearchTypeParser fills it. */
public class BiliSearchResultTypeNew {
    public int totalPages;
    @Nullable
    public String trackId;
    @Nullable
    public List<Object> items;
}
