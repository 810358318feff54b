/*
 * Retrofit-style declaration of the favorited-shows endpoints on a fixed base URL. Each call adds
 * common parameters through CommonParamsInterceptor and allows 20000 ms each for connect, read and
 * write.
 */
package com.mall.domain.collect.remote;

import android.support.annotation.Keep;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.BaseModel;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.collect.bean.CollectShowDataBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@Keep
@BaseUrl("https://show.bilibili.com")
public interface CollectShowApiService {
    /**
     * Removes a favorite; item_id and type both go as query parameters even though the method is
     * POST.
     */
    @POST("api/ticket/user/delfav")
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    ApiCall<GeneralResponse<BaseModel>> cancelShowCollect(@Query("item_id") String id, @Query("type") int type);

    /**
     * Fetches page pageNo of favorites, with page_size entries per page.
     */
    @GET("api/ticket/user/favcardlist")
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    ApiCall<GeneralResponse<CollectShowDataBean>> loadShowCollect(@Query("page_size") int page_size, @Query("page") int pageNo);


}
