/*
 * One icon entry read from JSON: name, count, jump link, and day and night image addresses.
 */
package com.mall.domain.mine;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class MineIconBean {

    public int drawableResId = 0; // for init cache
    public int nightDrawableResId = 0; // for night

    @JSONField(name = "name")
    public String name;
    @JSONField(name = "count")
    public int count;
    @JSONField(name = "jumpUrl")
    public String jumpUrl;
    @JSONField(name = "imageUrl")
    public String imageUrl;
    @JSONField(name = "nightImageUrl")
    public String nightImageUrl;
}
