/*
 * Declares shop endpoints for the okretro client on one base URL: follow status, category goods,
 * discovery feed, adding and removing a follow, and shop home. Every method carries
 * CommonParamsInterceptor and a timeout of 20000 for connect, read and write. Each returns an
 * ApiCall wrapping the bean in GeneralResponse. The GET methods send their arguments as query
 * parameters. The two POST methods are form-encoded and send mid and fid as fields.
 */
package com.mall.domain.shop.remote;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.BaseModel;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.shop.category.ShopCategoryBean;
import com.mall.domain.shop.discovery.bean.DiscoveryBean;
import com.mall.domain.shop.home.ShopFollowBean;
import com.mall.domain.shop.home.ShopHomeBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://show.shop.example")
public interface ShopApiService {

    /**
     * Sends status as a boolean query value and parses the reply into ShopFollowBean; the path has
     * no leading slash, so it resolves against the base URL rather than the host root, which is
     * the same place for this base URL.
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("api/merchants/relation/stat")
    ApiCall<GeneralResponse<ShopFollowBean>> setFollwStatus(@Query("status") boolean status);

    /**
     * Same path and parameters as ShopMallApi.loadGoods on a different host; page, pagesize and
     * mid are Strings, so callers format the numbers, while the filters value goes out as one
     * String and the price bounds stay ints.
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
     * 关注
     */
        @RequestInterceptor(CommonParamsInterceptor.class)
        @Timeout(conn = 20000L, read = 20000L, write = 20000L)
        @FormUrlEncoded
        @POST("api/merchants/relation/add")
        ApiCall<GeneralResponse<BaseModel>> addFollow(@Field("mid") long mid,
                                                        @Field("fid") long fid);

    /**
     * 取消关注
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @FormUrlEncoded
    @POST("api/merchants/relation/del")
    ApiCall<GeneralResponse<BaseModel>> delFollow(@Field("mid") long mid,
                                                     @Field("fid") long fid);

    /**
     * Matches ShopMallApi.loadShopHome except for the host; userMid and mid are both longs, so the
     * compiler will not catch the two being swapped.
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c-search/api/merchants/shop/index")
    ApiCall<GeneralResponse<ShopHomeBean>> loadShopHome(@Query("shopId") long shopId,
                                                        @Query("userMid") long userMid,
                                                        @Query("mid") long mid,
                                                        @Query("pageType") String pageType);
}
