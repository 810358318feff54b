/*
 * Holds one home menu button: three strings that fastjson maps from JSON keys of the same names,
 * plus resId, which has no JSON mapping and is set in code.
 */
package com.mall.domain.show.bean;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class ShowHomeMenuBean {
    @JSONField(name = "imgUrl")
    public String imgUrl;
    @JSONField(name = "jumpUrl")
    public String jumpUrl;
    @JSONField(name = "nightImgUrl")
    public String nightImgUrl;

    public int resId; // 菜单按钮的资源id
}
