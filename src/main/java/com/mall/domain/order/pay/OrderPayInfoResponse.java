/*
 * Is the payment info response: it extends the response base class and puts the parsed payment
 * parameters in "data".
 */
package com.mall.domain.order.pay;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.okretro.BaseResponse;

@Keep
public class OrderPayInfoResponse extends BaseResponse {
    @JSONField(name = "data")
    public OrderPayParamDataBean data;
}
