package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A star result (an uploader or a channel): its cover, name and description, the button that opens
 * its space (uri type 1, with a follow button for mid) or its channel (type 2, with a subscribe
 * button for tag id), and its videos by tag.
 */
@Keep
public class SearchStarItem extends BaseSearchItem {
    @Nullable
    @JSONField(name = "cover")
    public String cover;
    @Nullable
    @JSONField(name = "desc")
    public String desc;
    /** 1 an uploader's space, 2 a channel. */
    @JSONField(name = "uri_type")
    public int uriType;
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "tag_id")
    public long tagId;
    /** 1 followed (or subscribed). */
    @JSONField(name = "is_atten")
    public int isAtten;
    @JSONField(name = "attribute")
    public int attribute;
    @Nullable
    @JSONField(name = "tag_items")
    public List<TagItems> tagItems;

    /** A tag's tab: its title, the keyword that its "more" searches, and its videos. */
    @Keep
    public static class TagItems {
        @Nullable
        @JSONField(name = "title")
        public String title;
        @Nullable
        @JSONField(name = "keyword")
        public String keyword;
        @Nullable
        @JSONField(name = "items")
        public List<SearchVideoItem> items;
    }
}
