package com.bilibili.bplus.followingcard.card.baseCard.listener;

/**
 * Exposes a card's enabled flag, jump target and hide location.
 */
public interface CardInfoProvider {

    /**
     * @return 卡片是否可用
     */
    boolean isEnabled();

    /**
     * @return 卡片跳转地址
     */
    String getJumpUrl();

    /**
     * @return 隐藏卡片 location id
     */
    String hideLocation();

}
