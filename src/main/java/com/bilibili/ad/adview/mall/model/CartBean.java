/*
 * A JSON-mapped cart line item: quantity, shop, item and SKU ids, and three prices. Each field is
 * bound to a JSON key of the same name.
 */
package com.bilibili.ad.adview.mall.model;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

@Keep
public class CartBean {

    @JSONField(name = "skuNum")
    public long skuNum;

    @JSONField(name = "shopId")
    public long shopId;

    @JSONField(name = "itemsId")
    public long itemsId;

    @JSONField(name = "skuId")
    public long skuId;

    /**
     * BigDecimal keeps the decimal amounts from the JSON exact, with no binary rounding.
     */
    @JSONField(name = "price")
    public BigDecimal price;

    @JSONField(name = "preDepositPrice")
    public BigDecimal preDepositPrice;

    @JSONField(name = "frontPrice")
    public BigDecimal frontPrice;
}
