/*
 * Entry point for the order submit flow's network calls: querying the order preview, creating an
 * order, and polling its result. It also uploads a photo and adds, edits or deletes a buyer. Every
 * method passes the caller's callback and argument straight to a repository that this instance
 * creates for itself.
 */
package com.mall.domain.create.submit;

import app.player.ApiCall;

import com.alibaba.fastjson.JSONObject;
import com.mall.base.SafeCallback;
import com.mall.domain.buyer.BuyerItemBean;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.domain.create.submit.customer.UploadPhotoBean;
import com.mall.domain.create.submit.remote.OrderSubmitRepository;

import java.io.ByteArrayOutputStream;

/**
 * Each call forwards to one OrderSubmitRepository and hands its ApiCall back unchanged.
 */
public class OrderSubmitService {
    /**
     * Created along with the service, so each service instance has its own repository.
     */
    OrderSubmitRepository remoteService = new OrderSubmitRepository();
    private OrderInfoBean orderInfo;

    public ApiCall queryOrderInfo(SafeCallback<OrderInfoBean> callback, JSONObject jSONObject) {
        return remoteService.queryOrderInfo(callback, jSONObject);
    }

    public ApiCall createOrder(SafeCallback<CreateOrderResultBean> callback, OrderCreateBean orderCreateBean) {
        return remoteService.createOrder(callback, orderCreateBean);
    }

    public ApiCall uploadPhoto(SafeCallback<UploadPhotoBean> callback, ByteArrayOutputStream stream) {
        return remoteService.uploadPhoto(callback, stream);
    }

    public ApiCall editBuyer(SafeCallback<BuyerEditResultBean> callback, BuyerItemBean buyerItemBean) {
        // Edit maps to the repository's update call, while add and delete map to the calls of the
        // same name.
        return remoteService.updateBuyerInfo(callback, buyerItemBean);
    }

    public ApiCall addBuyer(SafeCallback<BuyerEditResultBean> callback, BuyerItemBean buyerItemBean) {
        return remoteService.addBuyerInfo(callback, buyerItemBean);
    }

    public ApiCall deleteBuyer(SafeCallback<BuyerEditResultBean> callback, BuyerItemBean buyerItemBean) {
        return remoteService.deleteBuyerInfo(callback, buyerItemBean);
    }

    public ApiCall queryOrderResult(SafeCallback<CreateOrderResultBean> callback, long orderId) {
        // Maps to the repository's pollCreateOrder, passing the given order id.
        return remoteService.pollCreateOrder(callback, orderId);
    }

    public void setOrderInfo(OrderInfoBean orderInfoBean) {
        orderInfo = orderInfoBean;
    }
}
