/*
 * The response type that searchGoods delivers: BaseModel fields plus the vo block of results,
 * filters and paging data.
 */
package com.mall.domain.shop.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class ShopCategorySearchBean extends BaseModel {
    @JSONField(name = "vo")
    public ShopCategorySearchVoBean vo;
}
