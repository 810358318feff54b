/*
 * Search result item carrying a list of recommended words, each with a title, parameter, source
 * and type bound from JSON.
 */
package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class SearchRecommendWordItem extends BaseSearchItem {

    /**
     * SearchResultParser removes entries with an empty title after binding, so every entry the
     * parser keeps has a title.
     */
    @JSONField(name = "list")
    @Nullable
    public List<RecommendWord> list;

    @Keep
    public static class RecommendWord {
        @JSONField(name = "title")
        @Nullable
        public String title;
        @JSONField(name = "param")
        @Nullable
        public String param;
        @JSONField(name = "from_source")
        @Nullable
        public String fromSource;
        @JSONField(name = "type")
        @Nullable
        public String type;
    }
}
