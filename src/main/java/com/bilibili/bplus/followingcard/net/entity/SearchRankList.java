/*
 * Holds the list of SearchRank words from the items key, null when missing.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class SearchRankList {
    @JSONField(name = "items")
    @Nullable
    public List<SearchRank> items;
}
