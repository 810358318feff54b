package com.bilibili.app.comm.emoticon.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** An order for a paid package: its id and the payment parameters that the cashier takes. */
@Keep
public class EmoticonPurchase {
    @JSONField(name = "order_id")
    public String orderId;

    @JSONField(name = "pay_data")
    public String payData;
}
