/*
 * Identifies one merchant goods group by its id and its type, both kept as strings.
 */
package com.mall.domain.shop.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ShopCategoryCardBean {
    @JSONField(name = "id")
    public String id;//商家自定义分组id
    @JSONField(name = "type")
    public String type;//分组类型
}
