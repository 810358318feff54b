/*
 * One header tab: a display name and an integer pageType that the code's comment ties to the UI
 * type.
 */
package com.mall.domain.shop.head;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class ShopHeadTabDataBean implements Serializable {
    //名称
    @JSONField(name = "name")
    public String name;
    //UI 类型
    @JSONField(name = "pageType")
    public int pageType;
}
