package com.bilibili.app.comm.emoticon.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** The state of an order: "paid" or "finished" once the package is the user's. */
@Keep
public class EmoticonOrderStatus {
    @JSONField(name = "state")
    public String state;
}
