package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/**
 * One page of the all-results search: its items (filled by SearchResultParser, each by its goto),
 * the type tabs (nav) and the track id.
 */
@Keep
public class SearchResultAll {
    @Nullable
    public String trackId;
    public short attribute;
    public int page;
    @Nullable
    public EasterEgg easterEgg;
    @Nullable
    public ArrayList<NavInfo> nav;
    @Nullable
    public ArrayList<BaseSearchItem> items;

    public boolean isEmpty() {
        return items == null || items.isEmpty();
    }

    /** A result type tab: its name, its page type and its result count. */
    @Keep
    public static class NavInfo {
        @Nullable
        @JSONField(name = "name")
        public String name;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "total")
        public int total;
    }

    /** The easter egg that the keyword triggers. */
    @Keep
    public static class EasterEgg {
        @JSONField(name = "id")
        public int id;
    }
}
