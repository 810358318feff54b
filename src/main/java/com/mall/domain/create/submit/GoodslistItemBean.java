/*
 * Describes one goods line on the order page: cart, item, SKU and shop ids, quantities, images,
 * and price fields, some numeric and some preformatted as text. Fields with @JSONField use the
 * named key. The last five fields have no annotation and bind by their Java names, so renaming
 * them changes the JSON key.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.create.presale.PreSaleShowContent;

import java.util.List;

@Keep
public class GoodslistItemBean {
    @JSONField(name = "cartNum")
    public int cartNum;
    @JSONField(name = "itemImg")
    public String itemImg;
    @JSONField(name = "itemsIsOversea")
    public int itemsIsOversea;
    @JSONField(name = "itemsIsRest")
    public int itemsIsRest;
    @JSONField(name = "itemsName")
    public String itemsName;
    @JSONField(name = "itemsId")
    public long itemsId; // 商品ID
    @JSONField(name = "price")
    public double price;
    @JSONField(name = "cartId")
    public long cartId; // 购物车项ID
    @JSONField(name = "taxPrice")
    public double taxPrice;
    @JSONField(name = "itemsThumbImg")
    public String itemsThumbImg;
    @JSONField(name = "skuId")
    public long skuId; // 库存ID
    @JSONField(name = "skuNum")
    public int skuNum;
    @JSONField(name = "skuSpec")
    public String skuSpec;
    @JSONField(name = "shopId")
    public long shopId; // 店铺ID
    @JSONField(name = "priceRestShowText")
    public String priceRestShowText;
    @JSONField(name = "priceRange")
    public String priceRange;
    @JSONField(name = "priceSymbol")
    public String priceSymbol;
    /**
     * Kept as a string, unlike the numeric price fields above, so its value passes through without
     * numeric parsing.
     */
    @JSONField(name = "priceCyberMoney")
    public String priceCyberMoney;
    @JSONField(name = "pricePrefix")
    public String pricePrefix;
    @JSONField(name = "priceShowReal")
    public double priceShowReal;

    /**
     * Presale display entries for this line; null when the key is missing from the JSON.
     */
    @JSONField(name = "showContent")
    public List<PreSaleShowContent> showContent;
    public int spikeStatus;
    public String itemsInfoUrl;
    public String discountText;
    public List<OrderSubmitSkuTagBean> labels;
    public long orderId;
}
