/*
 * Request parameters for querying an order preview: items as an OrderQueryItem array, money
 * totals, coupon, device and payment fields, and buyer, address and invoice ids that default to 0.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

import java.math.BigDecimal;

@Keep
public class OrderQueryInfoBean extends BaseModel {
    public OrderActivityBean activityInfo;
    public BigDecimal benifitTotalMoneyAll;
    public BigDecimal cartTotalMoneyAll;
    public BigDecimal payTotalMoneyAll;
    public String couponCodeId;
    public String sdkVersion;
    public OrderQueryItem[] items;
    public Object syncCart;
    public int secKill;
    public String deviceInfo;
    public String deviceType;
    public int cartOrderType;
    public String cashierInfoDefault;

    public double price;
    public double frontPrice;
    public long buyerId = 0; // 买家id

    public long distId = 0; // 地址id

    public long invoiceId = 0; // 发票id

    public long orderId = 0;

    public void setBuyerId(long buyerId) {
        this.buyerId = buyerId;
    }

    /**
     * Writes distId, which getAddressId below reads.
     */
    public void setAddressId(long distId) {
        this.distId = distId;
    }

    public void setInvoiceId(long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public long getBuyerId() {
        return buyerId;
    }

    public long getAddressId() {
        return distId;
    }

    /**
     * This no-argument overload returns invoiceId, while the one-argument overload above assigns
     * it.
     */
    public long setInvoiceId() {
        return invoiceId;
    }
}
