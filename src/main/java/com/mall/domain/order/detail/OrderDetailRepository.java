/*
 * Single repository for the order detail screen that merges two sources. Order actions, express
 * detail, pay parameters, phone change and raw URL requests go to OrderRemoteRepository. Loading
 * the detail and sharing go to app.player.OrderDetailRepository. Every method only forwards its
 * arguments and returns the underlying ApiCall.
 */
package com.mall.domain.order.detail;

import app.player.ApiCall;

import com.mall.base.BaseModel;
import com.mall.base.SafeCallback;
import com.mall.base.net.RequestCallback;
import com.mall.domain.order.OrderRemoteRepository;
import com.mall.domain.order.detail.bean.OrderDetailDataBean;
import com.mall.domain.order.detail.bean.OrderDetailExpressBean;
import com.mall.domain.order.pay.OrderPayParamDataBean;

public class OrderDetailRepository {
    /**
     * Both sources are package-private and created in the constructor, so each repository instance
     * owns its own pair.
     */
    OrderRemoteRepository orderRepository;
    app.player.OrderDetailRepository orderDetailDataSource;

    /**
     * Builds a new OrderRemoteRepository, which creates its API service straight away, so this
     * constructor needs MallContext to be ready.
     */
    public OrderDetailRepository() {
        orderRepository = new OrderRemoteRepository();
        orderDetailDataSource = new app.player.OrderDetailRepository();
    }

    public ApiCall receiptDelay(SafeCallback<BaseModel> callback, long orderId) {
        return orderRepository.receiptDelay(callback, orderId);
    }

    public ApiCall receiptConfirm(SafeCallback<BaseModel> callback, long orderId) {
        return orderRepository.receiptConfirm(callback, orderId);
    }

    public ApiCall cancelOrder(SafeCallback<BaseModel> callback, long orderId) {
        return orderRepository.cancelOrder(callback, orderId);
    }

    public ApiCall deleteOrder(SafeCallback<BaseModel> callback, long orderId) {
        return orderRepository.deleteOrder(callback, orderId);
    }

    public ApiCall expressDetail(SafeCallback<OrderDetailExpressBean> callback, long orderId) {
        return orderRepository.expressDetail(callback, orderId);
    }

    public ApiCall getPayParam(SafeCallback<OrderPayParamDataBean> callback, long orderId) {
        return orderRepository.getPayParam(callback, orderId);
    }

    public void sendRequest(String url, RequestCallback requestCallback) {
        orderRepository.sendRequest(url, requestCallback);
    }

    public ApiCall changePhone(SafeCallback<BaseModel> callback, long orderId, long orderRealDueFee,  String phone) {
        return orderRepository.changePhone(callback, orderId, orderRealDueFee, phone);
    }

    /**
     * Uses the detail data source rather than the remote repository.
     */
    public ApiCall getOrderDetail(SafeCallback<OrderDetailDataBean> callback, long orderId) {
        return orderDetailDataSource.loadOrderDetail(callback, orderId);
    }

    /**
     * The name says status update, but the call made is shareOrder on the detail data source.
     */
    public ApiCall updateOrderStatus(SafeCallback<BaseModel> callback, long orderId) {
        return orderDetailDataSource.shareOrder(callback, orderId);
    }
}
