/*
 * Holds one page of a feed: a count, a has_more flag with next_offset for the next request, an
 * empty_follow flag, and items whose content is still raw JSON. parseList must run after fastjson
 * has filled mList, so that each item turns its content into a Painting.
 */
package com.bilibili.bplus.painting.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class PaintingAttentionInfo {

    @JSONField(name = "count")
    public int mCount;

    @JSONField(name = "has_more")
    public boolean hasMore;

    @JSONField(name = "next_offset")
    public long nextOffset;

    @JSONField(name = "empty_follow")
    public boolean mEmptyFollow;

    @JSONField(name = "list")
    public List<PaintingAttentionItem> mList;

    public void parseList() {
        // A null or empty list is skipped.
        if (mList != null && mList.size() > 0) {
            for (PaintingAttentionItem mListItem : mList) {
                mListItem.parseContent();
            }
        }
    }
}
