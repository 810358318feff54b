/*
 * Reply to getPayParam: how to launch the chosen channel for an order. It has the same fields as
 * the api-package ChannelPayInfo plus queryOrderReqVO.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ChannelPayInfo {
    @JSONField(name = "customerId")
    public long customerId;

    @JSONField(name = "payChannel")
    public String payChannel;

    @JSONField(name = "payChannelParam")
    public String payChannelParam;

    @JSONField(name = "payChannelUrl")
    public String payChannelUrl;

    @JSONField(name = "orderId")
    public String orderId;

    @JSONField(name = "txId")
    public Long txId;

    @JSONField(name = "serverTime")
    public long serverTime;

    @JSONField(name = "deviceType")
    public int deviceType;

    @JSONField(name = "traceId")
    public String traceId;

    /**
     * Kept as an untyped JSONObject, so no bean constrains its keys.
     */
    @JSONField(name = "queryOrderReqVO")
    public JSONObject queryOrderReqVO;
}
