/*
 * Holds a page of recommended feed cards from fastjson: the current and total page counts, the
 * cards, attention data, a list of FollowingFolderContainer under fold_mgr, and a has_more flag
 * kept as an int.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class RecommendFollowingInfo {

    @JSONField(name = "total_page")
    public long totalPage;
    @JSONField(name = "cur_page")
    public long curPage;
    @Nullable
    public List<FollowingCard> cards;
    @Nullable
    public FollowingAttention attentions;
    @Nullable
    public List<FollowingFolderContainer> fold_mgr;

    @JSONField(
            name = "has_more"
    )
    public int hasMore;
}
