/*
 * One line item of an order query: cart, item, shop and SKU ids, quantity, and prices, with
 * frontPrice and preDepositPrice as BigDecimal and price as a double.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

import java.math.BigDecimal;

@Keep
public class OrderQueryItem extends BaseModel {
    public long cartId;
    public BigDecimal frontPrice;
    public long itemsId;
    public long orderId;
    public BigDecimal preDepositPrice;
    public double price;
    public int secKill;
    public long shopId;
    public long skuId;
    public int skuNum;
}
