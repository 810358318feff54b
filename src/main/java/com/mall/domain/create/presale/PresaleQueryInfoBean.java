/*
 * Presale order query fields: activity and goods info, cart type and total, coupon id, device
 * details, notify phone, SDK version and two int flags. Here cartTotalMoneyAll is a BigDecimal,
 * orderId starts at 0 and syncCart is untyped.
 */
package com.mall.domain.create.presale;

import android.support.annotation.Keep;

import com.mall.domain.create.submit.OrderActivityBean;
import com.mall.domain.create.submit.OrderQueryItem;

import java.math.BigDecimal;

@Keep
public class PresaleQueryInfoBean {

    public OrderActivityBean activityInfo;

    public int cartOrderType;

    public BigDecimal cartTotalMoneyAll;

    public String couponCodeId;

    public String deviceInfo;

    public String deviceType;

    public OrderQueryItem itemsInfo;

    public String notifyphone;

    public long orderId = 0;

    public String sdkVersion;

    public int secKill;

    public int shopIsNotice;

    public Object syncCart;

}
