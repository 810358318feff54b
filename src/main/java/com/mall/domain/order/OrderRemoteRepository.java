/*
 * Thin async wrapper over the order web service that exposes one method per order action. Each
 * method builds an ApiCall from the OrderApiService proxy, enqueues it, and relays the payload or
 * the error to the caller's SafeCallback. Each then returns the same ApiCall object to the caller.
 * sendRequest is the one exception: it skips the proxy and sends a raw URL through the shared
 * MallRequest instance.
 */
package com.mall.domain.order;

import android.support.annotation.NonNull;

import app.player.ApiCall;
import app.player.ServiceFactory;

import com.mall.base.BaseModel;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.base.net.MallRequest;
import com.mall.base.net.RequestCallback;
import com.bilibili.okretro.GeneralResponse;
import com.mall.domain.order.detail.bean.OrderDetailExpressBean;
import com.mall.domain.order.pay.OrderPayParamDataBean;
import com.mall.domain.order.remote.OrderApiService;

public class OrderRemoteRepository {
    /**
     * Built once per repository instance when the field initializer runs, so MallContext must
     * already be set up before any repository is constructed; the router's sentinel is handed to
     * the service factory.
     */
    private OrderApiService apiService = ServiceFactory.create(OrderApiService.class, MallContext.getInstance().createRouter().getSentinel());

    /**
     * Returns right after enqueueing, so the result only ever arrives through callback; the
     * returned call is the one that was enqueued.
     */
    public ApiCall receiptDelay(final SafeCallback<BaseModel> callback, long orderId) {
        ApiCall<GeneralResponse<BaseModel>> api = apiService.receiptDelay(orderId);
        // MallApiCallback is typed on the BaseModel payload rather than the GeneralResponse
        // wrapper, so this adapter receives the unwrapped body and only forwards it.
        api.enqueue(new MallApiCallback<BaseModel>() {
            @Override
            public void onSuccess(@NonNull BaseModel baseModel) {
                callback.onSuccess(baseModel);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
        return api;
    }

    /**
     * Same enqueue-and-relay pattern as receiptDelay; only the service method differs.
     */
    public ApiCall receiptConfirm(final SafeCallback<BaseModel> callback, long orderId) {
        ApiCall<GeneralResponse<BaseModel>> api = apiService.receiptConfirm(orderId);
        api.enqueue(new MallApiCallback<BaseModel>() {
            @Override
            public void onSuccess(@NonNull BaseModel baseModel) {
                callback.onSuccess(baseModel);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
        return api;
    }

    /**
     * Same pattern as receiptDelay, calling the cancel endpoint for orderId.
     */
    public ApiCall cancelOrder(final SafeCallback<BaseModel> callback, long orderId) {
        ApiCall<GeneralResponse<BaseModel>> api = apiService.cancelOrder(orderId);
        api.enqueue(new MallApiCallback<BaseModel>() {
            @Override
            public void onSuccess(@NonNull BaseModel baseModel) {
                callback.onSuccess(baseModel);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
        return api;
    }

    /**
     * Same pattern as receiptDelay, calling the delete endpoint for orderId.
     */
    public ApiCall deleteOrder(final SafeCallback<BaseModel> callback, long orderId) {
        ApiCall<GeneralResponse<BaseModel>> api = apiService.deleteOrder(orderId);
        api.enqueue(new MallApiCallback<BaseModel>() {
            @Override
            public void onSuccess(@NonNull BaseModel baseModel) {
                callback.onSuccess(baseModel);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
        return api;
    }

    /**
     * Same pattern, but the payload is an OrderDetailExpressBean instead of a BaseModel.
     */
    public ApiCall expressDetail(final SafeCallback<OrderDetailExpressBean> callback, long orderId) {
        ApiCall<GeneralResponse<OrderDetailExpressBean>> api = apiService.expressDetail(orderId);
        api.enqueue(new MallApiCallback<OrderDetailExpressBean>() {
            @Override
            public void onSuccess(@NonNull OrderDetailExpressBean bean) {
                callback.onSuccess(bean);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
        return api;
    }

    /**
     * Adds the device model read from MallContext and a fixed "3" argument to the request, so
     * callers supply only the order id.
     */
    public ApiCall getPayParam(final SafeCallback<OrderPayParamDataBean> callback, long orderId) {
        String device = MallContext.getDeviceModel();
        ApiCall<GeneralResponse<OrderPayParamDataBean>> api = apiService.forPay(orderId, device, "3");
        api.enqueue(new MallApiCallback<OrderPayParamDataBean>() {
            @Override
            public void onSuccess(@NonNull OrderPayParamDataBean orderPayParamDataBean) {
                callback.onSuccess(orderPayParamDataBean);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
        return api;
    }

    /**
     * Not built on apiService and returns nothing, so there is no call object to hold; the reply
     * goes only to requestCallback through the shared MallRequest singleton.
     */
    public void sendRequest(String url, RequestCallback requestCallback) {
        MallRequest mallRequest = MallRequest.getInstance();
        mallRequest.send(url, requestCallback);
    }


    /**
     * Passes orderId, orderRealDueFee and phone to the service unchanged, with no checks on them
     * here.
     */
    public ApiCall changePhone(final SafeCallback<BaseModel> callback,final long orderId, final long orderRealDueFee, final String phone) {
        ApiCall<GeneralResponse<BaseModel>> api = apiService.changePhone(orderId, orderRealDueFee,phone);
        api.enqueue(new MallApiCallback<BaseModel>() {
            @Override
            public void onSuccess(@NonNull BaseModel baseModel) {
                callback.onSuccess(baseModel);
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        });
        return api;
    }

}
