/*
 * A titled group of privilege items; VipPanelInfo keeps these in a string-keyed map.
 */
package com.bilibili.app.vip.module;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class VipPrivilegeInfo {
    @JSONField(name = "title")
    public String privilegeTitle;
    public List<VipPrivilegeItemInfo> list;
}
