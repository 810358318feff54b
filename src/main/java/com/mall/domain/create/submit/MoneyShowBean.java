/*
 * Name and value display pair, both strings, bound to the JSON keys "name" and "value";
 * OrderInfoBean lists them under "moneyList".
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class MoneyShowBean {
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "value")
    public String value;
}
