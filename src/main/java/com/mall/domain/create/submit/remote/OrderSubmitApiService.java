/*
 * Retrofit interface for the order submit flow on the mall host. It can fetch order info, create
 * an order and poll its result, upload a photo, save invoice data, and add, update or delete
 * addresses and buyers. Every method has 20-second connect, read and write timeouts and runs
 * CommonParamsInterceptor. The JSON calls take a prebuilt RequestBody, while delete and poll send
 * a single id as a query parameter, and each returns an ApiCall for the caller to enqueue.
 */
package com.mall.domain.create.submit.remote;

import app.player.ApiCall;

import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.RequestInterceptor;
import com.bilibili.okretro.anno.Timeout;
import com.mall.base.net.CommonParamsInterceptor;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.domain.create.submit.CreateOrderResultBean;
import com.mall.domain.create.submit.InvoiceEditResultBean;
import com.mall.domain.create.submit.OrderInfoBean;
import com.mall.domain.create.submit.address.AddressEditResultBean;
import com.mall.domain.create.submit.customer.UploadPhotoBean;

import okhttp3.RequestBody;

import retrofit2.http.BaseUrl;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 确认订单相关 API
 */

@BaseUrl("https://mall.example")
public interface OrderSubmitApiService {

    //请求订单信息
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/orderinfo")
    ApiCall<GeneralResponse<OrderInfoBean>> queryOrderInfo(@Body RequestBody requestBody);

    //创建订单
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/ordercreate")
    ApiCall<GeneralResponse<CreateOrderResultBean>> createOrder(@Body RequestBody requestBody);

    //轮询创建订单
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @GET("/mall-gateway/async/order/result/query")
    ApiCall<GeneralResponse<CreateOrderResultBean>> createOrderPolling(@Query("orderId") long orderId);

    //上传证件
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/image")
    ApiCall<GeneralResponse<UploadPhotoBean>> uploadPhoto(@Body RequestBody requestBody);

    //保存发票信息
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/invoice/record")
    ApiCall<GeneralResponse<InvoiceEditResultBean>> updateInvoice(@Body RequestBody requestBody);

    //新增地址
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/dist/add")
    ApiCall<GeneralResponse<AddressEditResultBean>> addAddress(@Body RequestBody requestBody);

    /**
     * Takes the same kind of JSON body as addAddress but edits an existing address, and answers
     * with the same AddressEditResultBean ids.
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/dist/update")
    ApiCall<GeneralResponse<AddressEditResultBean>> updateAddress(@Body RequestBody requestBody);

    /**
     * A POST with no body: the address id travels only in the distId query parameter.
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/dist/delete")
    ApiCall<GeneralResponse<AddressEditResultBean>> deleteAddress(@Query("distId") long distId);

    /**
     * Adds a buyer from a JSON body; OrderSubmitRepository sends its buyer edits through
     * BuyerApiService, not through this method.
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/buyer/add")
    ApiCall<GeneralResponse<BuyerEditResultBean>> addCustomerInfo(@Body RequestBody requestBody);

    /**
     * Updates a buyer from a JSON body and answers with BuyerEditResultBean, like the add and
     * delete calls.
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/buyer/update")
    ApiCall<GeneralResponse<BuyerEditResultBean>> updateCustomerInfo(@Body RequestBody requestBody);

    /**
     * Like deleteAddress, this is a POST without a body, keyed only by the buyerId query
     * parameter.
     */
    @Timeout(conn = 20000, read = 20000, write = 20000)
    @RequestInterceptor(CommonParamsInterceptor.class)
    @POST("/mall-c/cart/na/buyer/delete")
    ApiCall<GeneralResponse<BuyerEditResultBean>> deleteCustomerInfo(@Query("buyerId") long buyerId);

}
