/*
 * Cart link data, bound by fastjson from a single url key.
 */
package com.mall.domain.shop.head;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ShopHeadCartInfoDataBean {

    @JSONField(name = "url")
    public String url;
}
