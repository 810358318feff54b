/*
 * One purchased item in the order detail, bound by fastjson. Several fields use names that differ
 * from their JSON keys, so only the annotations tie them to the payload. Prices and tax are
 * doubles, and absent numeric keys read as 0.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.create.presale.PreSaleShowContent;

import java.util.List;

@Keep
public class OrderDetailSku {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "orderId")
    public long orderId;
    @JSONField(name = "shopId")
    public long shopId;
    @JSONField(name = "skuId")
    public long skuId;
    /**
     * The quantity; an absent key reads as 0.
     */
    @JSONField(name = "skuNum")
    public int skuNum;
    @JSONField(name = "skuSpec")
    public String skuSpec; //属性
    /**
     * Unit price and tax are doubles, which reads 0.0 when missing.
     */
    @JSONField(name = "price")
    public double price;
    @JSONField(name = "tax")
    public double tax;//税费
    @JSONField(name = "itemsId")
    public String itemsId;
    @JSONField(name = "itemsName")
    public String itemsName;
    /**
     * The JSON key itemsUrlForNA binds to the field itemsSchema.
     */
    @JSONField(name = "itemsUrlForNA")
    public String itemsSchema;
    @JSONField(name = "itemsThumbImg")
    public String itemsThumbImg;
    @JSONField(name = "cartOrderType")
    public int cartOrderType;//1为预售订单
    @JSONField(name = "cyberMoney")
    public String cyberMoney;
    /**
     * The JSON key skuTags binds to labels, and it is null when absent.
     */
    @JSONField(name = "skuTags")
    public List<OrderDetailSkuTagBean> labels;
    @JSONField(name = "moneyType")
    public String moneyType;
    /**
     * The JSON key showContent binds to showContentList.
     */
    @JSONField(name = "showContent")
    public List<PreSaleShowContent> showContentList;

}
