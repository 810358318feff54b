/*
 * Goods line on the presale order page: cart ids and flags, item and SKU identity, images, labels,
 * prices, purchase limits and stock fields.
 */
package com.mall.domain.create.presale;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.create.submit.OrderSubmitSkuTagBean;

import java.math.BigDecimal;
import java.util.List;

@Keep
public class PreSaleGoodInfo {

    public long cartId;

    public int cartIsCheck;

    public int cartIsDelete;

    public double frontPrice;

    public long itemsId;

    public String itemsImg;

    public String itemsName;

    public int itemsState;

    public String itemsThumbImg;

    public int itemsVersion;

    public List<OrderSubmitSkuTagBean> labels;

    public double marketPrice;

    // 定金
    @JSONField(name = "preDepositPrice")
    public BigDecimal preDepositPrice;

    /**
     * price, marketPrice and frontPrice are doubles, while preDepositPrice above is a BigDecimal.
     */
    public double price;

    /**
     * Kept as a string, not a number.
     */
    @JSONField(name = "priceCyberMoney")
    public String priceCyberMoney;

    //价格前缀符号
    @JSONField(name = "pricePrefix")
    public String pricePrefix;

    @JSONField(name = "priceRange")
    public String priceRange;

    @JSONField(name = "priceShowReal")
    public double priceShowReal;

    @JSONField(name = "priceSymbol")
    public String priceSymbol;

    // 秒杀
    @JSONField(name = "secKill")
    public int secKill;

    /**
     * seckillLimit, spuLimitNum and whiteLimitNum are separate int limits, each read from its own
     * JSON key; nothing here combines them.
     */
    @JSONField(name = "seckillLimit")
    public int seckillLimit;

    public long shopId;

    public String shopName;

    /**
     * Uses the same PreSaleShowContent row type as PreSaleDataBean.showContent, here at goods
     * level.
     */
    @JSONField(name = "showContent")
    public List<PreSaleShowContent> showContent;

    public long skuId;

    public int skuNum;

    public String skuSpec;

    public String sn;

    // 限购
    @JSONField(name = "spuLimitNum")
    public int spuLimitNum;

    /**
     * storage, storageAlert and storageStatus have no JSONField attribute and bind by their own
     * names.
     */
    public int storage;

    public int storageAlert;

    public String storageStatus;

    @JSONField(name = "whiteLimitNum")
    public int whiteLimitNum;

}
