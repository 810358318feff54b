package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import com.bilibili.bilifeed.card.FeedItem;

import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a search result list: what it opens (goto, param, uri), its title, and the query,
 * track id and position that its reports carry. The parser sets viewType, keyword and trackId.
 */
@Keep
public class BaseSearchItem extends FeedItem {
    /** The known gotos by value. */
    public static final Map<String, GOTO> sMap = new HashMap<>();

    static {
        for (GOTO go : GOTO.values()) {
            sMap.put(go.getValue(), go);
        }
    }

    @Nullable
    @JSONField(name = "goto")
    public String goTo;
    @Nullable
    @JSONField(name = "param")
    public String param;
    @Nullable
    @JSONField(name = "title")
    public String title;
    @Nullable
    @JSONField(name = "uri")
    public String uri;
    @Nullable
    @JSONField(name = "trackid")
    public String trackId;
    @JSONField(name = "position")
    public int position;
    @Nullable
    @JSONField(name = "linktype")
    public String linkType;
    @Nullable
    @JSONField(serialize = false, deserialize = false)
    public String keyword;
}
