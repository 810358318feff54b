/*
 * Cart parameters for an order request: header fields plus one CartGoodsInfo per line item. The
 * class is kept from shrinking so that JSON binding can still reach the fields by name.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import java.math.BigDecimal;
import java.util.List;

@Keep
public class CartParamsInfo {
    public String activityId;
    public OrderActivityBean activityInfo;
    public String from;
    public BigDecimal goodsTotalPrice;
    public List<CartGoodsInfo> items;
    /**
     * Stays 0 unless a caller assigns a real order id.
     */
    public long orderId = 0;
    public String recId;
    public int secKill;
    public String source;
    public int sourceType;
    public int subStatus;
    public Object syncCart;

    @Keep
    public static class CartGoodsInfo {
        public long cartId;
        public BigDecimal frontPrice;
        public long itemNum;
        public long itemsId;
        public BigDecimal preDepositPrice;
        public double price;
        public long shopId;
        public long skuId;
        public int skuNum;
    }
}
