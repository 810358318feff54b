/*
 * Wraps the first banner of an ad-banner module as one view item, with the module's title.
 */
package com.bilibili.music.app.domain.home.v2;

import com.bilibili.music.app.domain.home.bean.BannerBean;

public class AdBannerItem extends ViewItem {
    public BannerBean banner;
    public String title;
    /**
     * Set afterwards by parse2Module to the module's 1-based position.
     */
    public int index;

    public AdBannerItem(HomePageV2.Module module) {
        super(module.id, HomePageV2.Type.AD_BANNER);
        this.banner = module.banners.get(0);
        this.title = module.title;
    }
}
