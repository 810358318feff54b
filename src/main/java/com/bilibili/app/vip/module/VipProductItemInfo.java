/*
 * fastjson model for one purchasable VIP product, with JSON keys mapped onto fields plus helpers
 * for selection, promotion and auto-renew state. Selection is stored as the int 1 or 0 and read
 * back as a boolean.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.math.BigDecimal;

@Keep
public class VipProductItemInfo {

    @JSONField(name = "channel_type")
    public String channelType;

    /**
     * 1：连续包月
     */
    @JSONField(name = "sub_type")
    public int subType;

    @JSONField(name = "max_num")
    public int maxNum;

    @JSONField(name = "month")
    public int month;
    @JSONField(name = "suit_type")
    public int suitType;
    @JSONField(name = "original_price")
    public String originalPrice;
    @JSONField(name = "discount_rate")
    public String discountRate;
    /**
     * The JSON key discount_price fills the field named price, which checkPromotion compares
     * against originalPrice.
     */
    @JSONField(name = "discount_price")
    public String price;
    @JSONField(name = "product_name")
    public String productName;
    @JSONField(name = "product_id")
    public String productId;
    /**
     * id, remark and selected have no annotation, so they bind to JSON keys that match the field
     * names.
     */
    public int id;
    public String remark;
    /**
     * 1:选中,0不选中
     */
    public int selected;

    /**
     * These helpers are marked so fastjson skips them when mapping properties, which keeps
     * setSelected from acting as a JSON setter.
     */
    @JSONField(serialize = false, deserialize = false)
    public boolean checkSelected() {
        return (selected == 1);
    }

    @JSONField(serialize = false, deserialize = false)
    public void setSelected(boolean select) {
        selected = select ? 1 : 0;
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean checkPromotion() {
        // Promotion means the original price is strictly greater than the discount price. For
        // example, "30.00" and "25" give compareTo 1, so true, while "25.0" and "25" give 0, so
        // false. Either value empty or null gives false, and a non-numeric string throws
        // NumberFormatException.
        return !TextUtils.isEmpty(originalPrice) && !TextUtils.isEmpty(price) &&
                (new BigDecimal(originalPrice).compareTo(new BigDecimal(price)) == 1);
    }

    @JSONField(serialize = false, deserialize = false)
    public boolean isAutoRenew() {
        return subType == 1;
    }

}
