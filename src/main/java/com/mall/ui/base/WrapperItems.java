package com.mall.ui.base;

/**
 * The items of the mall home's header banner (AutoScrollBannerV2's pages).
 */
public final class WrapperItems {

    private WrapperItems() {
    }

    public interface BannerItem extends BannerLayout.BannerItem {
    }
}
