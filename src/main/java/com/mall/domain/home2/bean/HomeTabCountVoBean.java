/*
 * Wraps a HomeTabCountBean under the JSON key "vo"; the field is null when the key is absent.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class HomeTabCountVoBean {

    @JSONField(name = "vo")
    public HomeTabCountBean vo;
}
