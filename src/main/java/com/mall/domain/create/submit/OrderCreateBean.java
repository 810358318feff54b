/*
 * Request body for creating an order. It is filled from the previewed order and the user's
 * choices: buyer, address, invoice, per-shop orders, money totals, coupon, payment channel and
 * device data. Most fields bind by their Java names, while the annotated ones use explicit JSON
 * keys, and choosedTerm is sent as "term". The setters only assign, and several have names that
 * differ from the field they set.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.lib.bilipay.BiliPay;
import com.mall.base.BaseModel;

import java.math.BigDecimal;
import java.util.List;

@Keep
public class OrderCreateBean extends BaseModel {
    public long buyerId;
    public String activityId;
    public List<CreateOrdersListItemBean> orders;
    public long distId;
    public OrderActivityBean activityInfo;
    public BigDecimal itemsTotalMoneyAll;
    public long invoiceId;
    public BigDecimal expressTotalMoneyAll;
    public BigDecimal payTotalMoneyAll;
    public int secKill;
    public long orderId;
    public int cartOrderType;
    public String recId;
    public String couponCodeId;
    public String from;
    public String source;
    @JSONField(name = "extraData")
    public String extraData;
    public String deviceType;
    public String deviceInfo;
    @JSONField(name = "payChannel")
    public String payChannel;
    @JSONField(name = "payChannelId")
    public int payChannelId;
    @JSONField(name = "sdkVersion")
    public String sdkVersion = BiliPay.getSdkVersion();
    @JSONField(name = "term")
    public int choosedTerm;
    public BigDecimal benifitTotalMoneyAll;
    @JSONField(name = "realChannel")
    public String realChannel;

    public void setBuyerId(long buyerId) {
        this.buyerId = buyerId;
    }

    /**
     * Stores the address id in distId, the key under which the request carries it.
     */
    public void setAddressId(long distId) {
        this.distId = distId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setSourceType(int cartOrderType) {
        this.cartOrderType = cartOrderType;
    }

    public void setFromString(String from) {
        this.from = from;
    }

    public void setSourceString(String source) {
        this.source = source;
    }

    public void setAcitivityIdString(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityInfo(OrderActivityBean orderActivityBean) {
        this.activityInfo = orderActivityBean;
    }
}
