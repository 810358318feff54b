/*
 * Holds the parameters of one payment request, serialized by fastjson. It covers order identity
 * and amounts, display text, callback URLs, channel choice, device and app details, and the sign,
 * signType and timestamp fields. The cookie travels outside the JSON body.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaymentParam {

    @JSONField(name = "customerId")
    public long customerId;

    @JSONField(name = "feeType")
    public String feeType;

    @JSONField(name = "orderExpire")
    public int orderExpire;

    @JSONField(name = "orderCreateTime")
    public String orderCreateTime;

    /**
     * originalAmount and payAmount are ints, unlike the BigDecimal amounts in replies, so only
     * whole numbers can be sent.
     */
    @JSONField(name = "originalAmount")
    public int originalAmount;

    @JSONField(name = "payAmount")
    public int payAmount;

    @JSONField(name = "createIp")
    public String createIp;

    @JSONField(name = "productUrl")
    public String productUrl;

    @JSONField(name = "showTitle")
    public String showTitle;

    @JSONField(name = "showContent")
    public String showContent;

    @JSONField(name = "showQuote")
    public String showQuote;

    @JSONField(name = "orderId")
    public String orderId;

    @JSONField(name = "payChannel")
    public String payChannel;

    @JSONField(name = "defaultChoose")
    public String defaultChoose;

    @JSONField(name = "createUa")
    public String createUa;

    @JSONField(name = "notifyUrl")
    public String notifyUrl;

    @JSONField(name = "returnUrl")
    public String returnUrl;

    @JSONField(name = "failUrl")
    public String failUrl;

    @JSONField(name = "productId")
    public String productId;

    @JSONField(name = "payChannelId")
    public int payChannelId;

    @JSONField(name = "signType")
    public String signType;

    /**
     * A boxed Long: when it is null, fastjson by default leaves the key out instead of sending 0.
     */
    @JSONField(name = "timestamp")
    public Long timestamp;

    @JSONField(name = "extData")
    public String extData;

    @JSONField(name = "sign")
    public String sign;

    @JSONField(name = "accessKey")
    public String accessKey;

    @JSONField(name = "deviceInfo")
    public String deviceInfo;

    @JSONField(name = "serviceType")
    public int serviceType;

    @JSONField(name = "deviceType")
    public int deviceType;

    @JSONField(name = "traceId")
    public String traceId;

    @JSONField(name = "version")
    public String version;

    /**
     * sdk版本
     */
    public String sdkVersion;

    /**
     * This field and the ones below it, up to term, have no JSONField annotation, so fastjson uses
     * their Java names as keys.
     */
    public String network;

    public String device;

    public int appVersion;

    public String appName;

    /**
     * A primitive int, so 0 is sent whenever no term is set.
     */
    public int term;

    /**
     * Excluded from serialization, so the cookie never reaches the JSON body.
     */
    @JSONField(serialize = false)
    public String cookie;
}
