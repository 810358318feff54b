/*
 * Category tab entry in the shop header, read from the category list with the same keys as
 * DiscoveryCategory.
 */
package com.mall.domain.shop.head;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class ShopDiscoveryTabDataBean implements Serializable {

    @JSONField(name = "categoryType")
    public int categoryType;
    @JSONField(name = "name")
    public String name;

}
