package com.mall.domain.shop.home;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One ad of a shop's home page banner: its picture and the link a tap opens.
 */
@Keep
public class ShopHomeAdvBean {
    @JSONField(name = "img")
    public String img;

    @JSONField(name = "url")
    public String url;
}
