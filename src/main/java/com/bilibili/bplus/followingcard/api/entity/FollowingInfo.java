/*
 * Fastjson model of one page of the following feed, holding cards, recommended cards, fold rules,
 * counters and paging state. hasMore starts at 1, so hasMore() reports more data until a response
 * sets has_more to 0. The two-argument constructor fills only cards and fold_mgr and leaves the
 * rest at their defaults.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class FollowingInfo {
    @Nullable
    @JSONField(name = "rcmd_cards")
    public List<RcmdCardsBean> rcmdCards;

    /**
     * Static and not final, so a change made anywhere applies to every instance.
     */
    public static int RCMD_CARDS_VALID_COUNT = 6;

    /**
     * has_more 非 0 时表示还有更多数据
     * offset 配合上面的 has_more 使用的分页偏移
     */
    @JSONField(name = "has_more")
    public int hasMore = 1;
    public String offset = "";

    @Nullable
    public List<FollowingFolderContainer> fold_mgr;

    public FollowingInfo(List<FollowingCard> cards, List<FollowingFolderContainer> fold_mgr) {
        this.cards = cards;
        this.fold_mgr = fold_mgr;
    }

    public FollowingInfo() {
    }

    /**
     * 业务方卡片展示数据
     */
    @Nullable
    public List<FollowingCard> cards;

    @Nullable
    public FollowingAttention attentions;

    @Nullable
    @JSONField(name = "up_num")
    public UpdateInfo updateInfo;

    @JSONField(name = "extra_flag")
    @Nullable
    public ExtraFlag extraFlag;

    @JSONField(name = "open_rcmd")
    public int recommendOpen;

    @JSONField(name = "new_num")
    public int newCount;

    /**
     * 服务端下发的更新数
     */
    @JSONField(name = "update_num")
    public int updateNum;

    /**
     * 标记是否存在 "以下是更早的动态"
     */
    @JSONField(name = "exist_gap")
    public int gap;

    public boolean hasMore() {
        return hasMore != 0;
    }

    /**
     * Any nonzero open_rcmd counts as open, not just 1.
     */
    public boolean isFollowingRecommendOpen() {
        return recommendOpen != 0;
    }
}
