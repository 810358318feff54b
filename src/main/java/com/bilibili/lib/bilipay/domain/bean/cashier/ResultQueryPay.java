/*
 * Reply to queryPayResult: the customer's list of ResultOrderPayment entries, with a timestamp and
 * a traceId.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ResultQueryPay {

    @JSONField(name = "customerId")
    public long customerId;

    /**
     * Stays null if the reply omits orders.
     */
    @JSONField(name = "orders")
    public List<ResultOrderPayment> orders;

    @JSONField(name = "timestamp")
    public Long timestamp;

    @JSONField(name = "traceId")
    public String traceId;
}
