/*
 * Declares the HTTP endpoints for ticket buyers: fetch the list, query one buyer, update, add and
 * delete. BuyerRepositoryImpl builds an implementation with ServiceFactory.create and enqueues the
 * returned ApiCall objects; each result arrives wrapped in GeneralResponse. All five calls share
 * 20-second connect, read and write timeouts and pass through CommonParamsInterceptor. Query,
 * update and add send a JSON RequestBody, while delete is a POST that carries only the buyer id as
 * a query parameter.
 */
package com.mall.domain.buyer;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.domain.buyer.edit.BuyerItemInfoDataBean;

import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every path in this interface starts with a slash, so it resolves from the root of this host.
 */
@BaseUrl("https://show.mall.example")
public interface BuyerApiService {

    /**
     * 用于购票人列表
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @GET("/api/ticket/buyerinfo/list")
    ApiCall<GeneralResponse<BuyerListDataBean>> loadBuyerList();

    /**
     * 用于购票人的编辑
     *
     * @param jsonObject
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/api/ticket/buyerinfo/query")
    ApiCall<GeneralResponse<BuyerItemInfoDataBean>> loadBuyerInfo(@Body RequestBody jsonObject);

    /**
     * 编辑完成更新
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/api/ticket/buyerinfo/update")
    ApiCall<GeneralResponse<BuyerEditResultBean>> updateBuyerInfo(@Body RequestBody jsonObject);

    /**
     * 编辑完成新增
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/api/ticket/buyerinfo/add")
    ApiCall<GeneralResponse<BuyerEditResultBean>> addBuyerInfo(@Body RequestBody jsonObject);

    /**
     * 删除购票人
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/api/ticket/buyerinfo/delete")
    ApiCall<GeneralResponse<BuyerEditResultBean>> deleteBuyerInfo(@Query("id") long buyerId);


}
