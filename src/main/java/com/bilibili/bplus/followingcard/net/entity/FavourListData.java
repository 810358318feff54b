/*
 * Holds a page of FavourItem entries read from item_likes, together with total_count and has_more.
 * mList is null when item_likes is missing.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.api.entity.cardBean.FavourItem;

import java.util.List;

@Keep()
public class FavourListData {
    @JSONField(name = "has_more")
    public boolean mHasMore;
    @Nullable
    @JSONField(name = "item_likes")
    public List<FavourItem> mList;
    @JSONField(name = "total_count")
    public int mCount;
}
