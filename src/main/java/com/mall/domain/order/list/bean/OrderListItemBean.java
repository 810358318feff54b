/*
 * Holds one product row inside an order: logo, name, quantity, status and SKU extras.
 */
package com.mall.domain.order.list.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class OrderListItemBean extends BaseModel {
    @JSONField(name = "logo")
    public String itemLogo;
    @JSONField(name = "name")
    public String itemName;
    /**
     * The quantity is parsed as a double. A JSON value of 2 becomes 2.0.
     */
    @JSONField(name = "count")
    public double count;

    @JSONField(name = "status")
    public int status;
    @JSONField(name = "extra_data")
    public SkuExtraBean extraData;
}
