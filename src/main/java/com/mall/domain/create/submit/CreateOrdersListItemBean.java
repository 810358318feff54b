/*
 * Groups the line items of one shop within an order request, together with the buyer's comment for
 * that shop.
 */
package com.mall.domain.create.submit;

import android.support.annotation.Keep;

import com.mall.base.BaseModel;

import java.util.List;

@Keep
public class CreateOrdersListItemBean extends BaseModel {
    public String buyerComment;
    public List<CreateOrderItemBean> items;
    public long shopId;
    public int shopIsNotice;
}
