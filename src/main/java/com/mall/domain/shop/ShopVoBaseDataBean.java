/*
 * Holds the shop page's vo block. Its single field is the header data, under the key titleObj.
 */
package com.mall.domain.shop;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.shop.head.ShopHeadDataBean;

@Keep
public class ShopVoBaseDataBean {
    @JSONField(name = "titleObj")
    public ShopHeadDataBean titleObj;//店铺详情页头部数据
}
