/*
 * A response wrapper whose order detail sits under the JSON key vo; vo is null if that key is
 * missing.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class OrderDetailDataBean extends BaseModel{
    @JSONField(name = "vo")
    public OrderDetailVo vo;

}
