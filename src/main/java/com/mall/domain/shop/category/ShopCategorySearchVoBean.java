/*
 * Holds one page of shop search results as fastjson fills it: the hit list, a recommendation list,
 * filter groups, an optional group card and paging fields.
 */
package com.mall.domain.shop.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.shop.FeedsItem;

import java.util.List;

@Keep
public class ShopCategorySearchVoBean {
    @JSONField(name = "cardActive")
    public boolean cardActive;
    /**
     * Goes with cardActive above; the group card's id and type arrive as strings.
     */
    @JSONField(name = "card")
    public ShopCategoryCardBean card;
    @JSONField(name = "searchFilter")
    public List<ShopSearchFilterBean> searchFilterList;
    /**
     * Both lists hold FeedsItem, the same card type the shop feed uses, so the same card rendering
     * fits both.
     */
    @JSONField(name = "list")
    public List<FeedsItem> searchResultList;
    @JSONField(name = "recommendList")
    public List<FeedsItem> searchRecommendList;
    /**
     * The paging fields are stored as sent; nothing here checks that hasNextPage agrees with
     * pageIndex, pageNum or lastPage.
     */
    @JSONField(name = "pageIndex")
    public int pageIndex;
    @JSONField(name = "pageSize")
    public int pageSize;
    @JSONField(name = "pageNum")
    public int pageNum;
    @JSONField(name = "hasPreviousPage")
    public boolean hasPreviousPage;
    @JSONField(name = "hasNextPage")
    public boolean hasNextPage;
    @JSONField(name = "isRecommend")
    public boolean isRecommend;
    @JSONField(name = "numResults")
    public int numResults;
    @JSONField(name = "firstPage")
    public int firstPage;
    @JSONField(name = "lastPage")
    public int lastPage;
    @JSONField(name = "pageTitle")
    public String pageTitle;
    /**
     * A keyword from the server, kept apart from the query that the caller sent.
     */
    @JSONField(name = "suggestKeyword")
    public String suggestKeyword;
}
