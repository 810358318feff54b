/*
 * Response wrapper for the discovery endpoint, adding to what BaseModel carries a vo field that
 * fastjson fills with the page payload.
 */
package com.mall.domain.shop.discovery.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

import java.io.Serializable;

@Keep
public class DiscoveryBean extends BaseModel implements Serializable {
    @JSONField(name = "vo")
    public ShopDiscoveryVoBean vo;
}
