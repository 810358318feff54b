package com.bilibili.adcommon.basic.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The mall goods that an ad card sells: its shop, item and SKU, which the panel's cart button adds.
 */
@Keep
public class Good {
    @JSONField(name = "shop_id")
    public long shopId;
    @JSONField(name = "item_id")
    public long itemId;
    @JSONField(name = "sku_id")
    public long skuId;
}
