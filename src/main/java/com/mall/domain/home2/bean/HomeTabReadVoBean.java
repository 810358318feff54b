/*
 * Wraps a HomeTabReadBean under the JSON key "vo", the same shape as the count wrapper.
 */
package com.mall.domain.home2.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class HomeTabReadVoBean {

    @JSONField(name = "vo")
    public HomeTabReadBean vo;
}
