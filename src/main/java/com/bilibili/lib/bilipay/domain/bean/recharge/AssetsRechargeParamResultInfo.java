/*
 * Holds a recharge response's payment channel parameters as an untyped fastjson JSONObject.
 */
package com.bilibili.lib.bilipay.domain.bean.recharge;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AssetsRechargeParamResultInfo {

    @JSONField(name = "payParams")
    public JSONObject payParams; //支付渠道参数
}
