/*
 * Declares the order endpoints as an HTTP interface: delete, cancel, delivery tracking, confirm
 * receipt, extend receipt, change contact phone and fetch payment parameters. Each method takes
 * the order as a long orderId query parameter and returns an ApiCall wrapping a GeneralResponse,
 * typed as BaseModel or a specific bean. Every method runs CommonParamsInterceptor on its request
 * and sets a 20000 ms connect, read and write timeout.
 */
package com.mall.domain.order.remote;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.BaseModel;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.order.detail.bean.OrderDetailExpressBean;
import com.mall.domain.order.pay.OrderPayParamDataBean;

import retrofit2.http.BaseUrl;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every relative path below is resolved against this base URL. changePhone is a POST, but all of
 * its values (orderId, mid, newPhone) go in the query string, since there are no body parameters.
 * forPay lists Timeout after GET, which has no effect on behaviour because annotation order is not
 * significant. Its deviceInfo value comes from the parameter named anroidId.
 */
@BaseUrl("https://mall.bilibili.com")
public interface OrderApiService {

    /**
     * 删除订单
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c/order/delete")
    ApiCall<GeneralResponse<BaseModel>> deleteOrder(@Query("orderId") long orderId);

    /**
     * 取消订单
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c/order/detail/cancel")
    ApiCall<GeneralResponse<BaseModel>> cancelOrder(@Query("orderId") long orderId);

    /**
     * 查询物流详情
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c/order/express/detail")
    ApiCall<GeneralResponse<OrderDetailExpressBean>> expressDetail(@Query("orderId") long orderId);

    /**
     * 签收商品
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c/order/confirm")
    ApiCall<GeneralResponse<BaseModel>> receiptConfirm(@Query("orderId") long orderId);

    /**
     * 延长签收商品
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @GET("/mall-c/order/delay")
    ApiCall<GeneralResponse<BaseModel>> receiptDelay(@Query("orderId") long orderId);

    /**
     * 修改联系方式
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    @POST("/mall-c//orderUpdate/notifyPhone/modify")
    ApiCall<GeneralResponse<BaseModel>> changePhone(@Query("orderId") long orderId, @Query("mid") long mid,
                                                    @Query("newPhone") String newPhone);

    /**
     * 获取支付参数
     */
    @RequestInterceptor(CommonParamsInterceptor.class)
    @GET("/mall-c/order/payinfo")
    @Timeout(conn = 20000L, read = 20000L, write = 20000L)
    ApiCall<GeneralResponse<OrderPayParamDataBean>> forPay(@Query("orderId") long orderId,
                                                           @Query("deviceInfo") String anroidId,
                                                           @Query("deviceType") String deviceType);
}
