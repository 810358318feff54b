/*
 * Feed item that wraps a carousel of banners. The list parsed from banner_item is exposed through
 * the child-list interface, and a hash string accompanies it.
 */
package com.bilibili.pegasus.api.modelv2;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.pegasus.api.model.BasicIndexItem;
import com.bilibili.pegasus.api.model.HasChildList;

import java.util.List;

@Keep
public class BannerListItem extends BasicIndexItem implements HasChildList<BannerItem> {
    @JSONField(name = "banner_item")
    @Nullable
    public List<BannerItem> bannerItem;

    @JSONField(name = "hash")
    @Nullable
    public String hash;

    /**
     * Returns the parsed list itself, neither copied nor defaulted, so it is null when the
     * response has no banner_item key.
     */
    @Nullable
    @Override
    public List<BannerItem> getChildList() {
        return bannerItem;
    }
}
