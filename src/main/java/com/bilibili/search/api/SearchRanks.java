/*
 * Rank response holding a track id and rank entries, with a keyword dump and an empty-list check.
 */
package com.bilibili.search.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class SearchRanks {
    @Nullable
    @JSONField(name = "trackid")
    public String trackId;
    @Nullable
    @JSONField(name = "list")
    public List<SearchRank> mList;

    /**
     * Joins keywords with a trailing bar, so "a","b" gives "a|b|"; a null list gives "" and a null
     * keyword appears as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (mList != null) {
            for (SearchRank item : mList) {
                builder.append(item.mKeyword).append("|");
            }
        }
        return builder.toString();
    }

    /**
     * True only for a list that is present but empty; a null list returns false.
     */
    public boolean shouldIgnore() {
        return mList != null && mList.isEmpty();
    }
}
