/*
 * Contract for shop data access: loading the home page, a get and set pair for the home bean,
 * keyword search, and paged category goods. Each loader takes a SafeCallback for its result and
 * returns an ApiCall.
 */
package com.mall.domain.shop.remote;

import app.player.ApiCall;

import com.mall.base.SafeCallback;
import com.mall.domain.shop.category.ShopCategoryBean;
import com.mall.domain.shop.category.ShopCategorySearchBean;
import com.mall.domain.shop.home.ShopHomeBean;

import java.util.HashMap;
import java.util.Set;

public interface ShopDataSource {
    int getPageType();

    ApiCall loadShopHome(SafeCallback<ShopHomeBean> safeCallback);

    /**
     * ShopHomeRequestImpl.getShopId reads through this getter and copes with it returning null.
     */
    ShopHomeBean getShopHome();

    void setShopHome(ShopHomeBean bean);

    /**
     * filters maps each filter key to a set of string values, and entrPage is the search text
     * passed on.
     */
    ApiCall searchGoods(SafeCallback<ShopCategorySearchBean> safeCallback,
                        String entrPage,
                        int pageIndex,
                        int pageSize,
                        HashMap<String, Set<String>> filters,
                        int priceFlow,
                        int priceCeil,
                        String state,
                        String sortType,
                        String sortOrder);

    /**
     * Unlike searchGoods, this takes no search text or state, and it pages with position rather
     * than pageIndex.
     */
    ApiCall loadGoods(SafeCallback<ShopCategoryBean> safeCallback,
                      String sortType,
                      HashMap<String, Set<String>> filters,
                      String sortOrder,
                      int position,
                      int pageSize,
                      int priceFlow,
                      int priceCeil);
}
