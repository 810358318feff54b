/*
 * Top-level shop home response; fastjson fills vo with a ShopHomeVoBean holding the product and
 * adv lists.
 */
package com.mall.domain.shop.home;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

import java.io.Serializable;

@Keep
public class ShopHomeBean extends BaseModel implements Serializable {

    @JSONField(name = "vo")
    public ShopHomeVoBean vo;
}
