/*
 * Shop identity shown in the header: id, logo, name, owner mid and the count of goods.
 */
package com.mall.domain.shop.head;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class ShopHeadShopInfoDataBean implements Serializable {
    /**
     * A missing id key leaves the primitive default 0, the same value
     * ShopHomeRequestImpl.getShopId returns when data is absent.
     */
    @JSONField(name = "id")
    public long id;
    //店铺头像
    @JSONField(name = "logo")
    public String logo;
    //店铺名称
    @JSONField(name = "name")
    public String name;
    //店铺所有者mid
    @JSONField(name = "mid")
    public long shoperMid;
    //店铺商品数量
    @JSONField(name = "goods_num")
    public int goodsNum;
}
