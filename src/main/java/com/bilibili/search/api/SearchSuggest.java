/*
 * JSON model for a suggestion response: a track id and a list of SearchSuggestItem entries, both
 * null when absent from the payload.
 */
package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.search.api.suggest.SearchSuggestItem;

import java.util.List;

@Keep
public class SearchSuggest {
    @Nullable
    @JSONField(name = "trackid")
    public String trackId;
    @Nullable
    @JSONField(name = "list")
    public List<SearchSuggestItem> list;
}
