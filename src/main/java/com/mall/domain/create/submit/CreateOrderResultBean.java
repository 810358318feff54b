package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;
import com.mall.domain.create.presale.CouponCode;

import java.math.BigDecimal;
import java.util.List;

/**
 * The answer to an order's creation (and to its polling): the created orders' ids and the cashier's
 * pay info when it is made; else the order's recomputed totals, coupons and goods, as the order info
 * gives them.
 */
@Keep
public class CreateOrderResultBean extends BaseModel {
    @JSONField(name = "orderList")
    public List<Long> orderList;
    /** The cashier's order, handed on as it is. */
    @JSONField(name = "payInfo")
    public Object payInfo;
    @JSONField(name = "cartTotalMoney")
    public BigDecimal cartTotalMoney;
    @JSONField(name = "benifitTotalMoneyAll")
    public BigDecimal benifitTotalMoneyAll;
    @JSONField(name = "discountTotalMoneyAll")
    public BigDecimal discountTotalMoneyAll;
    @JSONField(name = "itemsTotalMoneyAll")
    public BigDecimal itemsTotalMoneyAll;
    @JSONField(name = "payTotalMoneyAll")
    public BigDecimal payTotalMoneyAll;
    @JSONField(name = "expressTotalMoneyAll")
    public BigDecimal expressTotalMoneyAll;
    @JSONField(name = "couponCodeId")
    public String couponCodeId;
    @JSONField(name = "couponDesc")
    public String couponDesc;
    @JSONField(name = "couponListIsShow")
    public int couponListIsShow;
    @JSONField(name = "couponCodeList")
    public List<CouponCode> couponCodeList;
    @JSONField(name = "itemsNumAll")
    public int itemsNumAll;
    @JSONField(name = "secKill")
    public int secKill;
    @JSONField(name = "secKillList")
    public List<GoodslistItemBean> secKillList;
    @JSONField(name = "validList")
    public List<GoodslistItemBean> validList;
    @JSONField(name = "invalidList")
    public List<GoodslistItemBean> invalidList;
    @JSONField(name = "moneyList")
    public List<MoneyShowBean> moneyShowList;
    @JSONField(name = "activityInfo")
    public OrderActivityBean activityInfo;
    @JSONField(name = "extraData")
    public String extraData;
}
