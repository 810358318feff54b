/*
 * JSON model of the order creation response: order id, price and title, plus a nested block of
 * payment parameters.
 */
package com.bilibili.music.app.domain.business;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class MusicOrderResult {

    /**
     * Parsed as a long here, while PayParamsDTO.orderId is kept as a string.
     */
    @JSONField(name = "order_id")
    public long orderId;

    @JSONField(name = "total_price")
    public int totalPrice;

    @JSONField(name = "title")
    public String title;

    /**
     * Read from the key orderPayParamsDTO; its fields have no JSONField annotations, so their Java
     * names must match the JSON keys exactly.
     */
    @JSONField(name = "orderPayParamsDTO")
    public PayParamsDTO payParamsDTO;

    @Keep
    public static class PayParamsDTO {
        public String serviceType;
        public String version;
        public String orderId;
        public String productId;
        public String showContent;
        public int customerId;
        public String payAmount;
        public String feeType;
        public long orderCreateTime;
        public String returnUrl;
        public String signType;
        public String timestamp;
        public String productUrl;
        public String extData;
        public String failUrl;
        public String notifyUrl;
        public String defaultChoose;
        public long orderExpire;
        public String createIp;
        public String createUa;
        public String traceId;
        public String showTitle;
        public String originalAmount;
        public String deviceType;
        public String deviceInfo;
        public String sign;
    }
}
