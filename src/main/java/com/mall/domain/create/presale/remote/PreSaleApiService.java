/*
 * Declares the three HTTP endpoints of the presale flow. Two of them POST a request body built by
 * the caller, one to load presale info and one to create an order. The third polls the
 * asynchronous order result by order id. Each call passes through CommonParamsInterceptor, has
 * 20-second connect, write and read timeouts, and wraps its payload in a GeneralResponse.
 */
package com.mall.domain.create.presale.remote;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.create.presale.PreSaleCreateDataBean;
import com.mall.domain.create.presale.PreSaleDataBean;

import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://shop.example")
public interface PreSaleApiService {
    @POST("/mall-c/cart/na/presale")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, write = 20000L, read = 20000L)
    ApiCall<GeneralResponse<PreSaleDataBean>> loadPreSaleInfo(@Body RequestBody body);

    @POST("/mall-c/cart/na/precreate")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, write = 20000L, read = 20000L)
    ApiCall<GeneralResponse<PreSaleCreateDataBean>> createOrder(@Body RequestBody body);

    /**
     * orderId is sent as a query parameter, so 42 becomes ?orderId=42; the reply uses the same
     * bean type as createOrder.
     */
    @GET("/mall-gateway/async/order/result/query")
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, write = 20000L, read = 20000L)
    ApiCall<GeneralResponse<PreSaleCreateDataBean>> createOrderPolling(@Query("orderId") long orderId);
}
