/*
 * Carries a quick-recharge response's servicePayParam value as an untyped fastjson JSONObject.
 */
package com.bilibili.lib.bilipay.domain.bean.recharge;

import android.support.annotation.Keep;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class QuickRechargeParamResultInfo {

    @JSONField(name = "servicePayParam")
    public JSONObject servicePayParam;
}
