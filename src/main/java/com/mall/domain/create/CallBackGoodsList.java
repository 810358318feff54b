/*
 * Serializable ids of one goods entry: the item, the shop and the SKU.
 */
package com.mall.domain.create;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class CallBackGoodsList implements Serializable {

    public long itemsId;
    public long shopId;
    public long skuId;
}
