/*
 * The viewer's relation to the shop; isFollowed binds to is_following and stays false when the key
 * is absent.
 */
package com.mall.domain.shop.head;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

@Keep
public class ShopHeadUserInfoDataBean implements Serializable {
    @JSONField(name = "is_following")
    public boolean isFollowed;
}
