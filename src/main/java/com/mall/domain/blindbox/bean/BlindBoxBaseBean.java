/*
 * Response envelope extending BaseModel whose JSON key "vo" carries the whole blind box page
 * payload as a BlindBoxDataBean.
 */
package com.mall.domain.blindbox.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class BlindBoxBaseBean extends BaseModel {

    @JSONField(name = "vo")
    public BlindBoxDataBean vo;

}
