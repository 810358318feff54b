/*
 * One line item of a created order: cart entry, item, SKU, unit price as a double, and quantity.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

@Keep
public class CreateOrderItemBean extends BaseModel {
    public long cartId;
    public long itemsId;
    public long orderId;
    public double price;
    public long skuId;
    public int skuNum;
}
