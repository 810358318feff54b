package com.bilibili.bplus.followingcard.card.goodsCard;

/**
 * Package-private constructor; only goodsCard code creates it. Index starts at 0.
 */
public class GoodsCardState {
    public int index = 0;

    /* package */GoodsCardState() {
    }
}
