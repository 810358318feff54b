/*
 * Payment result with a status code, order number and dialog content; the three constants give the
 * status values 1, 2 and 3.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VipPayResultInfo {
    public static final int ORDER_STATUS_PROCESSING = 1;
    public static final int ORDER_STATUS_SUCCESS = 2;
    public static final int ORDER_STATUS_FAILED = 3;
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "orderNo")
    public String orderNo;
    @JSONField(name = "dialog")
    public VipPayResultDialogContentInfo message;
}
