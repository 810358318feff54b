/*
 * Network access for the presale order flow, built on one API service created in the constructor.
 * Each method enqueues an asynchronous call and returns that call. The unwrapped response goes to
 * callback.onSuccess2 and a failure to callback.onError, and no result is kept here.
 * loadPreSaleInfo yields a PreSaleDataBean, the type createOrder turns into its JSON body.
 * createOrder and pollCreateOrder both answer with a PreSaleCreateDataBean.
 */
package com.mall.domain.create.presale;

import android.support.annotation.NonNull;

import app.player.ApiCall;
import common.JsonRequestBody;
import app.player.ServiceFactory;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.okretro.GeneralResponse;
import com.mall.base.SafeCallback;
import com.mall.base.context.MallContext;
import com.mall.base.net.MallApiCallback;
import com.mall.domain.create.presale.remote.PreSaleApiService;

public class PreSaleRepository {

    private PreSaleApiService apiService;


    public PreSaleRepository() {

        if (apiService == null) {
            apiService = ServiceFactory.create(PreSaleApiService.class, MallContext.getInstance().createRouter().getSentinel());
        }
    }


    /**
     * The whole bean, sdkVersion included, is converted to a JSON request body.
     */
    public ApiCall createOrder(final SafeCallback<PreSaleCreateDataBean> callback, PreSaleDataBean body) {

        ApiCall<GeneralResponse<PreSaleCreateDataBean>> api = apiService.createOrder(JsonRequestBody.toJsonBody(body));

        api.enqueue(new MallApiCallback<PreSaleCreateDataBean>() {
            @Override
            public void onSuccess(@NonNull PreSaleCreateDataBean data) {
                callback.onSuccess2(data);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }

        });
        return api;
    }

    /**
     * One request to the polling endpoint for this order id per call; this method does not repeat
     * it.
     */
    public ApiCall pollCreateOrder(final SafeCallback<PreSaleCreateDataBean> callback, long orderId) {

        ApiCall<GeneralResponse<PreSaleCreateDataBean>> api = apiService.createOrderPolling(orderId);

        api.enqueue(new MallApiCallback<PreSaleCreateDataBean>() {
            @Override
            public void onSuccess(@NonNull PreSaleCreateDataBean data) {
                callback.onSuccess2(data);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }

        });
        return api;
    }

    /**
     * The body is a free-form JSONObject, so the keys sent are whatever the caller put in it.
     */
    public ApiCall loadPreSaleInfo(final SafeCallback<PreSaleDataBean> callback, JSONObject body) {

        ApiCall<GeneralResponse<PreSaleDataBean>> api = apiService.loadPreSaleInfo(JsonRequestBody.toJsonBody(body));

        api.enqueue(new MallApiCallback<PreSaleDataBean>() {
            @Override
            public void onSuccess(@NonNull PreSaleDataBean data) {
                callback.onSuccess2(data);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }

        });
        return api;
    }


}
