package com.bilibili.search.api.suggest;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.search.api.Tag;

import java.util.List;

/** A suggestion under the search box: the word, what it opens, its badges and the reported fields. */
@Keep
public class SearchSuggestItem {
    @Nullable
    @JSONField(name = "title")
    public String title;
    @Nullable
    @JSONField(name = "from")
    public String from;
    @Nullable
    @JSONField(name = "goto")
    public String goTo;
    @Nullable
    @JSONField(name = "uri")
    public String uri;
    @Nullable
    @JSONField(name = "keyword")
    public String keyword;
    @Nullable
    @JSONField(name = "sug_type")
    public String sugType;
    @JSONField(name = "position")
    public int position;
    @Nullable
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "term_type")
    public int termType;
    @JSONField(name = "cover_size")
    public float coverSize;
    @Nullable
    @JSONField(name = "param")
    public String param;
    @Nullable
    @JSONField(name = "badges")
    public List<Tag> badges;
    @Nullable
    @JSONField(name = "trackid")
    public String trackId;
}
