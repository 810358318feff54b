package com.mall.domain.shop.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.domain.shop.home.ShopHomeGoodsBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a shop's goods: the goods, the filters that the page offers, the goods in all and
 * the number of pages.
 */
@Keep
public class ShopCategoryVoBean implements Serializable {
    @JSONField(name = "goods")
    public List<ShopHomeGoodsBean> goods;

    @JSONField(name = "filters")
    public List<ShopSearchFilterBean> filters;

    @JSONField(name = "totalNum")
    public int totalNum;

    @JSONField(name = "numPages")
    public int numPages;
}
