/*
 * Holds one goods entry in a shop search result: id, image, name, price, sales, tags and a
 * sold-out marker, as fastjson fills them.
 */
package com.mall.domain.shop.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ShopCategorySearchItemBean {
    /**
     * The id is an int here, while FeedsItem ids are strings.
     */
    @JSONField(name="itemsId")
    public int itemsId;
    /**
     * The JSON key itemsImg is read into imgUrl.
     */
    @JSONField(name="itemsImg")
    public String imgUrl;
    @JSONField(name="name")
    public String name;
    @JSONField(name="preSaleTagName")
    public String preSaleTagName;//预售mark
    @JSONField(name="price")
    public String price;//标价
    @JSONField(name="sales")
    public int sales;//销量
    @JSONField(name="selfSold")
    public boolean selfSold;//是否商家自营
    @JSONField(name="tag")
    public String tag;//标签
    /**
     * Kept as text, unlike FeedsItem.saleOut, which is an int.
     */
    @JSONField(name="soldOut")
    public String soldOut;
}
