/*
 * Holds one filter group in the search results: an int key, a title and its options. It is
 * Serializable, like ShopCategoryBean.
 */
package com.mall.domain.shop.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

@Keep
public class ShopSearchFilterBean implements Serializable {
    /**
     * An int here, while the selected-tag maps passed to loadGoods and searchGoods use String
     * keys, so the key must be converted before it is used there.
     */
    @JSONField(name = "key")
    public int key;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "filterList")
    public List<ShopSearchInfoBean> filterList;
}
