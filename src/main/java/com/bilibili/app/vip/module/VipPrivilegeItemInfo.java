/*
 * One privilege entry: a name and an icon url read from icon_url.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class VipPrivilegeItemInfo {
    public String name;
    @JSONField(name = "icon_url")
    public String iconUrl;
}
