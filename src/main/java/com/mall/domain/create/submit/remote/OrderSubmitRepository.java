/*
 * Wraps the order-submit, buyer and ticket-upload Retrofit services behind methods that take a
 * SafeCallback. Each public method builds a request, enqueues it, passes the result to onSuccess2
 * or the error to onError, and returns the ApiCall so the caller keeps a handle on it. JSON
 * payloads go through toJsonBody using fastjson, while the photo upload sends a multipart form
 * instead. The constructor creates the three services once for each repository instance.
 */
package com.mall.domain.create.submit.remote;

import android.support.annotation.NonNull;

import app.player.ApiCall;
import app.player.ServiceFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.buyer.BuyerApiService;
import com.mall.domain.buyer.BuyerItemBean;
import com.mall.domain.buyer.BuyerItemBeanInSubmit;
import com.mall.domain.buyer.edit.BuyerEditResultBean;
import com.mall.domain.create.submit.CreateOrderResultBean;
import com.mall.domain.create.submit.OrderCreateBean;
import com.mall.domain.create.submit.OrderInfoBean;
import com.mall.domain.create.submit.customer.UploadPhotoBean;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class OrderSubmitRepository {

    /**
     * Service handles set in the constructor and not reassigned anywhere in this class.
     */
    OrderSubmitApiService orderSubmitApi;
    BuyerApiService buyerApi;
    TicketUploadApiService ticketUploadApi;

    /**
     * createRouter() is called once for each service, and each call's sentinel goes to
     * ServiceFactory along with the interface.
     */
    public OrderSubmitRepository() {
        orderSubmitApi = ServiceFactory.create(OrderSubmitApiService.class, MallContext.getInstance().createRouter().getSentinel());
        buyerApi = ServiceFactory.create(BuyerApiService.class, MallContext.getInstance().createRouter().getSentinel());
        ticketUploadApi = ServiceFactory.create(TicketUploadApiService.class, MallContext.getInstance().createRouter().getSentinel());
    }

    /**
     * Serializes the JSONObject through toJsonBody and forwards the result; nothing is cached, so
     * each call makes a new request.
     */
    public ApiCall queryOrderInfo(final SafeCallback<OrderInfoBean> callback, JSONObject data) {
        ApiCall<GeneralResponse<OrderInfoBean>> call = orderSubmitApi.queryOrderInfo(toJsonBody(data));
        call.enqueue(new MallApiCallback<OrderInfoBean>() {

            @Override
            public void onSuccess(@NonNull OrderInfoBean orderInfoBean) {
                callback.onSuccess2(orderInfoBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    /**
     * Sends the whole OrderCreateBean as JSON; the result and any error reach the callback
     * unchanged.
     */
    public ApiCall createOrder(final SafeCallback<CreateOrderResultBean> callback, OrderCreateBean data) {
        ApiCall<GeneralResponse<CreateOrderResultBean>> call = orderSubmitApi.createOrder(toJsonBody(data));
        call.enqueue(new MallApiCallback<CreateOrderResultBean>() {

            @Override
            public void onSuccess(@NonNull CreateOrderResultBean createOrderResultBean) {
                callback.onSuccess2(createOrderResultBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    /**
     * Uploads the buffered JPEG bytes as a multipart form through the ticket-upload service rather
     * than the mall order service.
     */
    public ApiCall uploadPhoto(final SafeCallback<UploadPhotoBean> callback, ByteArrayOutputStream byteArrayOutputStream) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // The name comes from the clock in milliseconds, so a clock value of 123 gives
        // android_123.jpg.
        String name = "android_"+System.currentTimeMillis()+".jpg";
        // toByteArray copies the buffer, so later writes to the stream do not change this upload.
        builder.addFormDataPart("file", name, RequestBody.create(MediaType.parse("image/jpeg"),byteArrayOutputStream.toByteArray()));
        // Extra text fields sent with the file: for set to buyer, is_secret set to 1, and the same
        // name again in file_name.
        builder.addFormDataPart("for", "buyer");
        builder.addFormDataPart("is_secret", "1");
        builder.addFormDataPart("file_name", name);
        MultipartBody build = builder.build();
        ApiCall<GeneralResponse<UploadPhotoBean>> call = ticketUploadApi.uploadPhoto(build);
        call.enqueue(new MallApiCallback<UploadPhotoBean>() {

            @Override
            public void onSuccess(@NonNull UploadPhotoBean uploadPhotoBean) {
                callback.onSuccess2(uploadPhotoBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    /**
     * Wraps the item in BuyerItemBeanInSubmit before serializing, so the JSON follows that class's
     * fields.
     */
    public ApiCall updateBuyerInfo(final SafeCallback<BuyerEditResultBean> callback, BuyerItemBean itemBean) {
        ApiCall<GeneralResponse<BuyerEditResultBean>> call = buyerApi.updateBuyerInfo(toJsonBody(new BuyerItemBeanInSubmit(itemBean)));
        call.enqueue(new MallApiCallback<BuyerEditResultBean>() {

            @Override
            public void onSuccess(@NonNull BuyerEditResultBean editResultBean) {
                callback.onSuccess2(editResultBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    /**
     * Uses the same wrapping as updateBuyerInfo but sends it to the add endpoint.
     */
    public ApiCall addBuyerInfo(final SafeCallback<BuyerEditResultBean> callback, BuyerItemBean itemBean) {
        ApiCall<GeneralResponse<BuyerEditResultBean>> call = buyerApi.addBuyerInfo(toJsonBody(new BuyerItemBeanInSubmit(itemBean)));
        call.enqueue(new MallApiCallback<BuyerEditResultBean>() {

            @Override
            public void onSuccess(@NonNull BuyerEditResultBean editResultBean) {
                callback.onSuccess2(editResultBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    /**
     * Sends only itemBean.id; a null itemBean throws before any request is made.
     */
    public ApiCall deleteBuyerInfo(final SafeCallback<BuyerEditResultBean> callback, BuyerItemBean itemBean) {
        ApiCall<GeneralResponse<BuyerEditResultBean>> call = buyerApi.deleteBuyerInfo(itemBean.id);
        call.enqueue(new MallApiCallback<BuyerEditResultBean>() {

            @Override
            public void onSuccess(@NonNull BuyerEditResultBean editResultBean) {
                callback.onSuccess2(editResultBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    /**
     * Asks once for the order creation result by order id; each call makes a single request, so
     * any repeat is left to the caller.
     */
    public ApiCall pollCreateOrder(final SafeCallback<CreateOrderResultBean> callback, long data) {
        ApiCall<GeneralResponse<CreateOrderResultBean>> call = orderSubmitApi.createOrderPolling(data);
        call.enqueue(new MallApiCallback<CreateOrderResultBean>() {

            @Override
            public void onSuccess(@NonNull CreateOrderResultBean createOrderResultBean) {
                callback.onSuccess2(createOrderResultBean);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        return call;
    }

    /**
     * fastjson turns the object into a string and the body is labelled application/json; every
     * JSON request in this class is built here.
     */
    private RequestBody toJsonBody(Object object) {
        String json = JSON.toJSONString(object);
        return RequestBody.create(MediaType.parse("application/json"), json);
    }
}
