/*
 * Carries a payment result decoded by fastjson: bp and coupon amounts and the rate as BigDecimal,
 * identifiers as numbers, and payStatus as text.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

@Keep
public class BpPayResult {
    @JSONField(name = "payTime")
    public String payTime;

    @JSONField(name = "feeType")
    public String feeType;

    @JSONField(name = "payBpAmount")
    public BigDecimal payBpAmount;

    /**
     * The JSON key is spelled payCounponAmount, so the server must send that exact spelling.
     */
    @JSONField(name = "payCounponAmount")
    public BigDecimal payCounponAmount;

    @JSONField(name = "customerId")
    public int customerId;

    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "payStatus")
    public String payStatus;

    @JSONField(name = "txId")
    public long txId;

    @JSONField(name = "wxId")
    public long wxId;

    /**
     * Unlike the BigDecimal amounts above, payAmount and payTotalBpAmount are ints and hold whole
     * numbers only.
     */
    @JSONField(name = "payAmount")
    public int payAmount;

    @JSONField(name = "payTotalBpAmount")
    public int payTotalBpAmount;

    @JSONField(name = "rate")
    public BigDecimal rate;
}
