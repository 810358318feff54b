/*
 * Holds two untyped JSON blocks from a recharge response: the parameters for paying and the
 * parameters for querying the order.
 */
package com.bilibili.lib.bilipay.domain.bean.recharge;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class RechargeParamResultInfo {

    @JSONField(name = "payParam")
    public JSONObject payParam;
    @JSONField(name = "queryOrderParam")
    public JSONObject queryOrderParam;
}
