/*
 * Callback-based facade over the identity verification service. Each public method builds the
 * matching ApiCall and hands it to one shared enqueue helper. A single instance is created lazily
 * through a holder class. Callbacks are typed with the inner payload, while the service returns
 * GeneralResponse wrappers; the helper attaches a converter before enqueueing.
 */
package com.bilibili.bilibililive.api.liveidentify;

import app.player.ApiCall;
import com.bilibili.okretro.ApiCallback;
import app.player.GeneralResponseConverter;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.bilibililive.api.entity.CardType;
import com.bilibili.bilibililive.api.entity.Country;
import com.bilibili.bilibililive.api.entity.IdentifyStatus;
import com.bilibili.okretro.ServiceFactory;

import java.util.List;

public class LiveIdentifyApi {
    /**
     * Service proxy built once in the constructor by ServiceFactory and shared by all calls.
     */
    private BiliIdentifyService service;

    private LiveIdentifyApi() {
        if (service == null) {
            service = ServiceFactory.create(BiliIdentifyService.class);
        }
    }

    public static LiveIdentifyApi getInstance() {
        return LiveIdentifyApi.InstanceHolder.instance;
    }

    /**
     * The JVM initializes this holder on first access to its field, so the singleton is built on
     * the first getInstance call and only once.
     */
    private static class InstanceHolder {
        public static LiveIdentifyApi instance = new LiveIdentifyApi();
    }

    /**
     * 获取当前认证状态
     */
    public void fetchIdentifyStatus(ApiCallback<IdentifyStatus> callback) {
        enqueue(service.getIdentifyStatus(), callback);
    }

    /**
     * 获取绑定的手机号信息
     */
    public void fetchTelephoneInfo(ApiCallback<JSONObject> callback) {
        enqueue(service.getTelephoneInfo(), callback);
    }

    /**
     * 获取证件类型
     */
    public void fetchIdenList(ApiCallback<List<CardType>> callback) {
        enqueue(service.getIdenList(), callback);
    }

    /**
     * 获取国家信息
     */
    public void fetchCountryList(ApiCallback<List<Country>> callback) {
        enqueue(service.getCountryList(), callback);
    }

    /**
     * 申请captcha
     */
    public void requestCapture(ApiCallback<Void> callback) {
        enqueue(service.captureGet(), callback);
    }

    /**
     * 申请实名认证
     */
    public void applyIden(String name, int cardType, String cardNum, int country,
                          String capture, String img1Token, String img2Token, String img3Token, ApiCallback<Void> callback) {
        enqueue(service.applyIden(name, cardType, cardNum, country, capture, img1Token, img2Token, img3Token), callback);
    }

    /**
     * The converter is built from the call's own response type, so one generic helper serves every
     * endpoint regardless of payload.
     */
    private <T> void enqueue(ApiCall apiCall, ApiCallback<T> apiCallback) {
        apiCall
                .setConverter(new GeneralResponseConverter(apiCall.getResponseType()))
                .enqueue(apiCallback);
    }
}
