/*
 * Serializable order record holding an order number, an amount and a source code, kept by @Keep
 * and mapped to JSON by fastjson under the same names as the fields; FROM_CHARGE fixes the source
 * value 5.
 */
package com.bilibili.comm.charge.charge;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class RechargeOrderInfo implements Serializable {
    public static final int FROM_CHARGE = 5;
    @JSONField(name = "orderNo")
    @Nullable
    public String orderNo;
    @JSONField(name = "amount")
    public float amount;
    @JSONField(name = "from")
    public int from;

    public RechargeOrderInfo() {
    }

    public RechargeOrderInfo(@Nullable String orderNo, float amount, int from) {
        this.orderNo = orderNo;
        this.amount = amount;
        this.from = from;
    }
}
