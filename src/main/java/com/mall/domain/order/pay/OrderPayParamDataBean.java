/*
 * Holds the payment parameters. vo is left untyped for the caller to interpret.
 * blindBoxCoinPayInfo appears when the balance is insufficient.
 */
package com.mall.domain.order.pay;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class OrderPayParamDataBean extends BaseModel {
    /**
     * Because vo is declared as Object, fastjson leaves its contents as a generic JSON value.
     * Callers must convert it to a concrete bean themselves.
     */
    @JSONField(name = "vo")
    public Object vo;

    /**
     * 余额不足弹层参数
     */
    @JSONField(name = "blindBoxCoinPayInfo")
    public OrderPayBlindParamBean blindBoxCoinPayInfo;
}
