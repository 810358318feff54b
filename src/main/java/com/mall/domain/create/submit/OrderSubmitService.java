package com.mall.domain.create.submit;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.mall.base.ResponseCallback;
import com.mall.domain.buyer.BuyerItemBean;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.domain.create.submit.customer.UploadPhotoBean;
import com.mall.domain.create.submit.remote.OrderSubmitRemoteService;

import java.io.ByteArrayOutputStream;

/**
 * Each call forwards to one OrderSubmitRemoteService and hands its ApiCall back unchanged.
 */
public class OrderSubmitService {
    /**
     * Package-private and created with the service, so each service instance has its own remote
     * service.
     */
    OrderSubmitRemoteService remoteService = new OrderSubmitRemoteService();
    private OrderInfoBean orderInfo;

    public ApiCall queryOrderInfo(ResponseCallback<OrderInfoBean> callback, JSONObject jSONObject) {
        return remoteService.queryOrderInfo(callback, jSONObject);
    }

    public ApiCall createOrder(ResponseCallback<CreateOrderResultBean> callback, OrderCreateBean orderCreateBean) {
        return remoteService.createOrder(callback, orderCreateBean);
    }

    /**
     * The stream is passed on as given; this class neither reads nor closes it.
     */
    public ApiCall uploadPhoto(ResponseCallback<UploadPhotoBean> callback, ByteArrayOutputStream stream) {
        return remoteService.uploadPhoto(callback, stream);
    }

    public ApiCall editBuyer(ResponseCallback<BuyerEditResultBean> callback, BuyerItemBean buyerItemBean) {
        return remoteService.editBuyer(callback, buyerItemBean);
    }

    public ApiCall addBuyer(ResponseCallback<BuyerEditResultBean> callback, BuyerItemBean buyerItemBean) {
        return remoteService.addBuyer(callback, buyerItemBean);
    }

    public ApiCall deleteBuyer(ResponseCallback<BuyerEditResultBean> callback, BuyerItemBean buyerItemBean) {
        return remoteService.deleteBuyer(callback, buyerItemBean);
    }

    /**
     * Looks up an order by id and reports it with the same result bean that createOrder uses.
     */
    public ApiCall queryOrderResult(ResponseCallback<CreateOrderResultBean> callback, long orderId) {
        return remoteService.queryOrderResult(callback, orderId);
    }

    /**
     * Keeps only the most recent bean passed in; null is accepted.
     */
    public void setOrderInfo(OrderInfoBean orderInfoBean) {
        orderInfo = orderInfoBean;
    }
}
