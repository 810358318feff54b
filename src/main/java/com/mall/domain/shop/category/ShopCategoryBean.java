/*
 * The response for the shop goods listing: BaseModel plus the vo payload. It is marked
 * Serializable, so Java serialization can write it.
 */
package com.mall.domain.shop.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

import java.io.Serializable;

@Keep
public class ShopCategoryBean extends BaseModel implements Serializable {
    @JSONField(name = "vo")
    public ShopCategoryVoBean vo;
}
