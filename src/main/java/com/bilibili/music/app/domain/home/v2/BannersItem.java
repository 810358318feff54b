/*
 * Holds the page's top banners as one BANNER view item.
 */
package com.bilibili.music.app.domain.home.v2;

import com.bilibili.music.app.domain.home.bean.BannerBean;

import java.util.ArrayList;
import java.util.List;

public class BannersItem extends ViewItem {
    public List<BannerBean> banners = new ArrayList<>();

    public BannersItem(int moduleId, List<BannerBean> banners) {
        super(moduleId, HomePageV2.Type.BANNER);
        // Copies into its own list, so later changes to the passed list don't reach it; a null
        // list throws NullPointerException.
        this.banners.addAll(banners);
    }
}
