/*
 * Discovery page payload built on ShopVoBaseDataBean: article and archive hold the two kinds of
 * feed items, category holds the tabs, and numPages with totalNum describe paging.
 */
package com.mall.domain.shop.discovery.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.shop.ShopVoBaseDataBean;
import com.mall.domain.shop.discovery.DiscoveryCategory;

import java.io.Serializable;
import java.util.List;

@Keep
public class ShopDiscoveryVoBean extends ShopVoBaseDataBean implements Serializable {
    //Article 图文数据
    @JSONField(name = "article")
    public List<ShopDiscoveryArticles> articles;
    //Archive视频数据
    @JSONField(name = "archive")
    public List<VideoItemBean> archive;
    //tab数据
    @JSONField(name = "category")
    public List<DiscoveryCategory> category;
    /**
     * Both counts are plain ints copied from the response; a missing key leaves 0, and nothing
     * here checks them against the list sizes.
     */
    @JSONField(name = "numPages")
    public int numPages;
    @JSONField(name = "totalNum")
    public int totalNum;
}
