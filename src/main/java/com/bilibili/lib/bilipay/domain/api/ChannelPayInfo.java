/*
 * Carries the server's instructions for launching one pay channel for an order; fastjson fills
 * each public field from the JSON key named in its annotation.
 */
package com.bilibili.lib.bilipay.domain.api;

import android.support.annotation.Keep;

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

    /**
     * Boxed, so it stays null when the reply has no txId.
     */
    @JSONField(name = "txId")
    public Long txId;

    @JSONField(name = "serverTime")
    public long serverTime;

    @JSONField(name = "deviceType")
    public int deviceType;

    @JSONField(name = "traceId")
    public String traceId;
}
