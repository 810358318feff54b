/*
 * Presale order page model. PreSaleRepository.loadPreSaleInfo returns it, and createOrder
 * serializes the same type as its request body. It groups the goods info, coupon list and
 * selection, money rows, payment channel choice, notify details and device parameters. A few
 * fields differ from their JSON keys: choosedTerm reads term, moneyShowList reads moneyList and
 * orderPriceSymbol reads priceSymbol.
 */
package com.mall.domain.create.presale;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.bilipay.BiliPay;
import com.mall.base.BaseModel;
import com.mall.domain.create.submit.MoneyShowBean;
import com.mall.domain.create.submit.OrderActivityBean;

import java.math.BigDecimal;
import java.util.List;

@Keep
public class PreSaleDataBean extends BaseModel {


    @JSONField(name = "activityInfo")
    public OrderActivityBean activityInfo;

    @JSONField(name = "cartOrderType")
    public int cartOrderType;

    @JSONField(name = "cartTotalMoneyAll")
    public double cartTotalMoneyAll;

    @JSONField(name = "term")
    public int choosedTerm;

    @JSONField(name = "couponCodeId")
    public String couponCodeId;

    @JSONField(name = "couponCodeList")
    public List<CouponCode> couponCodeList;

    @JSONField(name = "couponDesc")
    public String couponDesc;

    @JSONField(name = "couponIsSelected")
    public int couponIsSelected;

    @JSONField(name = "couponListIsShow")
    public int couponListIsShow;
    @JSONField(name = "couponMaxTag")
    public String couponMaxTag;
    @JSONField(name = "couponShowText")
    public String couponShowText;
    @JSONField(name = "defaultRealChannel")
    public String defaultRealChannel;

    public DeviceParams deviceParam;

    /**
     * Only this total is a BigDecimal; cartTotalMoneyAll, payTotalMoneyAll and taxTotalMoneyAll
     * are doubles.
     */
    @JSONField(name = "discountTotalMoneyAll")
    public BigDecimal discountTotalMoneyAll;

    @JSONField(name = "extraData")
    public String extraData;


    public String from;

    @JSONField(name = "itemsInfo")
    public PreSaleGoodInfo itemsInfo;

    @JSONField(name = "itemsText")
    public String itemsText;


    @JSONField(name = "moneyList")
    public List<MoneyShowBean> moneyShowList;

    // 留言
    @JSONField(name = "notifyText")
    public String notifyText;


    // 通知电话
    @JSONField(name = "notifyphone")
    public String notifyphone;

    /**
     * orderId, deviceParam, from and source have no JSONField attribute and bind by their own
     * names.
     */
    public long orderId;

    @JSONField(name = "priceSymbol")
    public String orderPriceSymbol;

    @JSONField(name = "orderTitle")
    public String orderTitle;

    // 海外标志
    @JSONField(name = "overseaIsShow")
    public int overseaIsShow;

    @JSONField(name = "payChannel")
    public String payChannel;

    // 支付渠道id
    @JSONField(name = "payChannelId")
    public int payChannelId;

    @JSONField(name = "payChannels")
    public String payChannels;

    @JSONField(name = "payTotalMoneyAll")
    public double payTotalMoneyAll;

    // 实际支付通道
    @JSONField(name = "realChannel")
    public String realChannel;

    // 秒杀
    @JSONField(name = "secKill")
    public int secKill;

    // 配送时间
    @JSONField(name = "shipTimeText")
    public String shipTimeText;

    @JSONField(name = "shopIsNotice")
    public int shopIsNotice;

    @JSONField(name = "showContent")
    public List<PreSaleShowContent> showContent;

    public String source;


    @JSONField(name = "taxTotalMoneyAll")
    public double taxTotalMoneyAll;

    /**
     * Set from BiliPay.getSdkVersion() whenever an instance is constructed, so a bean built
     * locally still carries a value when sent to createOrder. A deserialized bean keeps that value
     * unless its JSON has a sdkVersion key, which replaces it.
     */
    @JSONField(name = "sdkVersion")
    public String sdkVersion = BiliPay.getSdkVersion();
}
