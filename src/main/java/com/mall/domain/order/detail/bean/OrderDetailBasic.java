/*
 * Core order detail data bound by fastjson: shop, status codes, payment, timing, currency and
 * extra links. Status values are ints here, while OrderBasic reads the same keys as Strings.
 * Missing primitive keys leave 0 or 0.0, and missing object keys leave null.
 */
package com.mall.domain.order.detail.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;
import java.util.List;

@Keep
public class OrderDetailBasic {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "orderId")
    public long orderId;
    @JSONField(name = "shopId")
    public long shopId;
    @JSONField(name = "shopLogo")
    public String shopLogo;
    @JSONField(name = "shopName")
    public String shopName;
    @JSONField(name = "shopUrl")
    public String shopUrl;
    /**
     * Numeric status and subStatus codes; 0 is what an absent key produces.
     */
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "subStatus")
    public int subStatus;
    /**
     * Money fields are doubles, except taxTotalMoney below.
     */
    @JSONField(name = "expressUpdateMoney")
    public double expressUpdateMoney;
    @JSONField(name = "expressTaxTotalMoney")
    public double expressTaxTotalMoney;
    @JSONField(name = "payId")
    public long payId;
    @JSONField(name = "payTotalMoney")
    public double payTotalMoney;
    @JSONField(name = "paymentTime")
    public long paymentTime;
    @JSONField(name = "paymentChannel")
    public String paymentChannel;
    @JSONField(name = "realPayMoney")
    public double realPayMoney;
    @JSONField(name = "cartOrderType")
    public int cartOrderType;
    @JSONField(name = "orderCreateTime")
    public long orderCreateTime;
    @JSONField(name = "cyberMoney")
    public String cyberMoney;
    /**
     * Remaining times are long here, while OrderBasic holds them as int.
     */
    @JSONField(name = "autoCancelRemainTime")
    public long autoCancelRemainTime;
    @JSONField(name = "autoConfirmRemainTime")
    public long autoConfirmRemainTime;
    /**
     * An int flag rather than a boolean, so an absent key reads as 0.
     */
    @JSONField(name = "isOverseas")
    public int isOverseas;
    @JSONField(name = "moneyType")
    public String moneyType;
    @JSONField(name = "blindBoxUrl")
    public String blindBoxUrl;
    /**
     * A BigDecimal holds the exact decimal from the JSON, unlike the double money fields, and it
     * is null when the key is absent.
     */
    @JSONField(name = "taxTotalMoney")
    public BigDecimal taxTotalMoney;
    /**
     * The elements are untyped, so each one must be cast or inspected before use.
     */
    @JSONField(name = "discountMoneys")
    public List<Object> discountMoneys;
    @JSONField(name = "ugcUrl")
    public String ugcUrl;

}
