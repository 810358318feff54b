package com.mall.domain.shop.remote;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.shop.category.ShopCategorySearchBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 独立 Api，不用全站Url
 */
@BaseUrl("https://mall.shop.example")
public interface ShopSearchApi {
    /**
     * search/shop
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c-search/search/shop")
    ApiCall<GeneralResponse<ShopCategorySearchBean>> loadSearchGoods(@Query("keyword") String entrPage,
                                                                     @Query("hightLight") boolean hightLight,
                                                                     @Query("pageIndex") int pageIndex,
                                                                     @Query("pageSize") int pageSize,
                                                                     @Query("mid") long memberId,
                                                                     @Query("filters") String filters,
                                                                     @Query("priceFlow") int priceFlow,
                                                                     @Query("priceCeil") int priceCeil,
                                                                     @Query("state") String state,
                                                                     @Query("shopId") long shopiId,
                                                                     @Query("sortType") String sortType,
                                                                     @Query("sortOrder") String sortOrder);
}
