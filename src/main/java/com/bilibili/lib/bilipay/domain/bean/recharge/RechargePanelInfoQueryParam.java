/*
 * Builds the request parameters for fetching the recharge panel. It copies every field of an
 * existing PaymentParam and then fixes the panel-specific values.
 */
package com.bilibili.lib.bilipay.domain.bean.recharge;

import android.support.annotation.Keep;

import com.bilibili.lib.bilipay.domain.bean.cashier.PaymentParam;

/**
 * 充值面板获取网络请求的Param
 */
@Keep
public class RechargePanelInfoQueryParam extends PaymentParam {

    public int platformType;
    public int panelType;

    /**
     * A null param is accepted. The inherited fields then keep their defaults, and only
     * platformType, panelType and timestamp get set.
     */
    public RechargePanelInfoQueryParam(PaymentParam param) {
        if (param != null) {
            customerId = param.customerId;
            serviceType = param.serviceType;
            accessKey = param.accessKey;
            traceId = param.traceId;
            signType = param.signType;
            sign = param.sign;
            orderId = param.orderId;
            orderCreateTime = param.orderCreateTime;
            orderExpire = param.orderExpire;
            feeType = param.feeType;
            payAmount = param.payAmount;
            originalAmount = param.originalAmount;
            deviceType = param.deviceType;
            deviceInfo = param.deviceInfo;
            notifyUrl = param.notifyUrl;
            productId = param.productId;
            productUrl = param.productUrl;
            showTitle = param.showTitle;
            showContent = param.showContent;
            createIp = param.createIp;
            createUa = param.createUa;
            returnUrl = param.returnUrl;
            failUrl = param.failUrl;
            extData = param.extData;
            defaultChoose = param.defaultChoose;
            sdkVersion = param.sdkVersion;
            network = param.network;
            device = param.device;
            payChannel = param.payChannel;
            payChannelId = param.payChannelId;
            term = param.term;
            cookie = param.cookie;
        }

        // These three assignments run whether or not param was null. timestamp is not copied from
        // param but is reset to the construction time in milliseconds, so the request is stamped
        // when this object is built.
        platformType = 2;
        panelType = 2;  //b币充值面板
        timestamp = System.currentTimeMillis();
    }
}
