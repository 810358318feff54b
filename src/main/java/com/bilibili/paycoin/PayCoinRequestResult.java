package com.bilibili.paycoin;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The reply of a coin gift: whether the work was liked with it. */
@Keep
public class PayCoinRequestResult {
    @JSONField(name = "like")
    public boolean like;
}
