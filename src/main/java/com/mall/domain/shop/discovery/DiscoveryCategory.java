/*
 * Holds one discovery tab entry bound by fastjson: an integer categoryType and a display name,
 * with the same keys as ShopDiscoveryTabDataBean.
 */
package com.mall.domain.shop.discovery;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class DiscoveryCategory implements Serializable {
    @JSONField(name = "categoryType")
    public int categoryType;
    @JSONField(name = "name")
    public String name;
}
