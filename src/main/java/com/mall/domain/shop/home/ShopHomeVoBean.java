/*
 * Home page payload built on ShopVoBaseDataBean: the product list, an adv list and a totalNum
 * count.
 */
package com.mall.domain.shop.home;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.shop.ShopVoBaseDataBean;

import java.io.Serializable;
import java.util.List;

@Keep
public class ShopHomeVoBean extends ShopVoBaseDataBean implements Serializable {
    /**
     * The JSON key product maps to the field goods, so look for product when matching fields to a
     * response.
     */
    @JSONField(name = "product")
    public List<ShopHomeGoodsBean> goods;
    @JSONField(name = "adv")
    public List<ShopHomeAdvBean> adv;
    @JSONField(name = "totalNum")
    public int totalNum;
}
