/*
 * Holds the pay order reply that createPayOrder2 delivers to its callback; fastjson fills each
 * nullable String from the key named in its JSONField.
 */
package com.bilibili.comm.charge.api;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PayOrderResponse {
    @JSONField(name = "order_id")
    @Nullable
    public String order_id;

    @JSONField(name = "pay_data")
    @Nullable
    public String pay_data;

    @JSONField(name = "exp")
    @Nullable
    public String exp;
}
