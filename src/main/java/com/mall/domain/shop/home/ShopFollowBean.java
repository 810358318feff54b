/*
 * Result of the relation stat endpoint in ShopApiService: BaseModel plus an int read from status.
 */
package com.mall.domain.shop.home;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.mall.base.BaseModel;

@Keep
public class ShopFollowBean extends BaseModel {
    @JSONField(name = "status")
    public int status;
}
