/*
 * Pairs a numeric id with the cname string, both mapped from JSON keys.
 */
package com.bilibili.bilibililive.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Country {

    @JSONField(name = "id")
    public int id;
    @JSONField(name = "cname")
    public String cname;
}
