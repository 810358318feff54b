/*
 * Declares the four ticket endpoints as Retrofit-style calls. Each adds common parameters through
 * CommonParamsInterceptor, uses 20-second connect, write and read timeouts, and wraps its data in
 * GeneralResponse. TicketApiClient is the caller that enqueues them.
 */
package com.mall.domain.ticket;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * All relative paths below resolve against this base URL; the transfer call is a POST but still
 * sends its arguments as query parameters.
 */
@BaseUrl("https://ticket-api.example")
public interface TicketUnexpireApiService {
    /**
     * 获取未过期门票列表
     * @param coldStart 启动标识
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, write = 20000L, read = 20000L)
    @GET("api/ticket/ticket/list")
    ApiCall<GeneralResponse<TicketScreenHomeVoBean>> loadUnexpireTicketScreenHome(@Query("coldStart") int coldStart);

    /**
     * 获取演出票详情
     *
     * @param screenId 场次id
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, write = 20000L, read = 20000L)
    @GET("api/ticket/ticket/view")
    ApiCall<GeneralResponse<TicketScreenVoBean>> loadTicketScreenDetail(@Query("screen_id") long screenId);

    /**
     * 搜索转赠用户信息
     *
     * @param uid 用户的uid
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, write = 20000L, read = 20000L)
    @GET("api/ticket/user/view")
    ApiCall<GeneralResponse<TicketVoSearchBean>> loadTicketSearchInfo(@Query("uid") String uid);

    /**
     * 票转赠
     *
     * @param order_id 订单id
     * @param recv_uid 接受者uid
     * @param ticket_id 票id
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, write = 20000L, read = 20000L)
    @POST("api/ticket/ticket/transfer")
    ApiCall<GeneralResponse<String>> loadTicketDonationResult(@Query("order_id") String order_id,
                                                              @Query("recv_uid") String recv_uid,
                                                              @Query("ticket_id") String ticket_id);
}
