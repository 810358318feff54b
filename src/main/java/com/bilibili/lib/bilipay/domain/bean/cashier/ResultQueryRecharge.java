/*
 * Reply to queryRechargeOrder, decoded by fastjson.
 */
package com.bilibili.lib.bilipay.domain.bean.cashier;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ResultQueryRecharge {

    /**
     * Filled from the JSON key status, not rechargeStatus.
     */
    @JSONField(name = "status")
    public int rechargeStatus;

    @JSONField(name = "rechargeBp")
    public String rechargeBp;

    @JSONField(name = "wxId")
    public String wxId;
}
