/*
 * Declares the three shop endpoints that use their own base URL: category goods, discovery feed
 * and shop home. Each has the same path, parameters, interceptor and 20000 timeouts as the method
 * of the same name in ShopApiService, so only the host differs. Every method returns an ApiCall
 * whose body is a GeneralResponse wrapping the bean.
 */
package com.mall.domain.shop.remote;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.shop.category.ShopCategoryBean;
import com.mall.domain.shop.discovery.bean.DiscoveryBean;
import com.mall.domain.shop.home.ShopHomeBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 独立 Api，不用全站Url
 */
@BaseUrl("https://mall.shop.example")
public interface ShopMallApi {
    /**
     * page, pagesize and mid are declared as Strings, so callers turn numbers into text first;
     * filters is sent as a single String, and priceFlow and priceCeil go as ints, for example
     * priceFlow 0 and priceCeil 100 give priceFlow=0&priceCeil=100.
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c-search/api/merchants/shop/category")
    ApiCall<GeneralResponse<ShopCategoryBean>> loadGoods(@Query("shopId") long shopiId,
                                                         @Query("sortType") String sortType,
                                                         @Query("filters") String filtersJson,
                                                         @Query("sortOrder") String sortOrder,
                                                         @Query("page") String page,
                                                         @Query("pagesize") String pagesize,
                                                         @Query("mid") String mid,
                                                         @Query("priceFlow") int priceFlow,
                                                         @Query("priceCeil") int priceCeil);

    /**
     * shop/discovery
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c-search/api/merchants/shop/discovery")
    ApiCall<GeneralResponse<DiscoveryBean>> loadShopDiscovery(@Query("shopId") long shopId,
                                                              @Query("pagesize") int pagesize,
                                                              @Query("mid") long mid,
                                                              @Query("page") int page,
                                                              @Query("category") int category);

    /**
     * Parameters go out under the annotated names, so shopId 12, userMid 0, mid 5 and pageType "a"
     * become shopId=12&userMid=0&mid=5&pageType=a; the types cannot catch userMid and mid being
     * swapped.
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c-search/api/merchants/shop/index")
    ApiCall<GeneralResponse<ShopHomeBean>> loadShopHome(@Query("shopId") long shopId,
                                                        @Query("userMid") long userMid,
                                                        @Query("mid") long mid,
                                                        @Query("pageType") String pageType);

}
