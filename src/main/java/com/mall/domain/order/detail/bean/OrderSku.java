/*
 * A fastjson item record for an order, with ids, shop, quantity, spec, pricing and item images.
 * Ids and counts are ints, so values above the int range cannot be held here, unlike the long ids
 * in OrderDetailSku.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class OrderSku {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "orderId")
    public int orderId;
    @JSONField(name = "cateId")
    public int cateId;
    @JSONField(name = "shopId")
    public int shopId;
    @JSONField(name = "shopName")
    public String shopName;
    @JSONField(name = "skuId")
    public int skuId;
    @JSONField(name = "skuNum")
    public int skuNum;
    @JSONField(name = "skuSpec")
    public String skuSpec;
    /**
     * An int, while the other money fields are doubles, so it holds no fractional part.
     */
    @JSONField(name = "skuExpressMoney")
    public int skuExpressMoney;
    @JSONField(name = "price")
    public double price;
    @JSONField(name = "marketPrice")
    public double marketPrice;
    /**
     * A double, which reads 0.0 when missing.
     */
    @JSONField(name = "payRate")
    public double payRate;
    @JSONField(name = "itemsId")
    public String itemsId;
    @JSONField(name = "itemsName")
    public String itemsName;
    @JSONField(name = "itemsImg")
    public String itemsImg;
    @JSONField(name = "itemsThumbImg")
    public String itemsThumbImg;
    /**
     * An int version, which reads 0 when absent.
     */
    @JSONField(name = "itemsVersion")
    public int itemsVersion;


}
