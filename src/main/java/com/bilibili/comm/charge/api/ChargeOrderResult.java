/*
 * Holds one charge order as fastjson maps it from JSON, with each key named in its JSONField
 * annotation. Every value, the fee included, stays a String, so callers parse any numbers
 * themselves.
 */
package com.bilibili.comm.charge.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ChargeOrderResult {
    @JSONField(name = "order_id")
    public String order_id;
    @JSONField(name = "reason")
    public String reason;
    @JSONField(name = "otype")
    public String otype;
    @JSONField(name = "platform")
    public String platform;
    @JSONField(name = "oid")
    public String oid;
    @JSONField(name = "state")
    public String state;
    @JSONField(name = "pay_id")
    public String pay_id;
    @JSONField(name = "fee")
    public String fee;//金额
    @JSONField(name = "biz")
    public String biz;
    @JSONField(name = "mid")
    public String mid;
    @JSONField(name = "currency")
    public String currency;//币种
}
