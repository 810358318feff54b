/*
 * Extends ShopDataSource with one more query, the shop id.
 */
package com.mall.domain.shop.home;

import com.mall.domain.shop.remote.ShopDataSource;

public interface ShopHomeRequest extends ShopDataSource {
    long getShopId();
}
