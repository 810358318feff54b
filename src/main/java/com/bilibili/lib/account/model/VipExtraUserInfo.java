package com.bilibili.lib.account.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The VIP part of another user, as lists and comments carry it. Same codes as VipUserInfo.
 */
public class VipExtraUserInfo {
    @JSONField(name = "vipType")
    public int vipType;
    @JSONField(name = "vipStatus")
    public int vipStatus;
    @JSONField(name = "vipDueDate")
    public long endTime;
    @JSONField(name = "themeType")
    public int themeType;
    @Nullable
    @JSONField(name = "label")
    public VipUserInfo.VipLabel label;

    @JSONField(serialize = false)
    public boolean isEffectiveVip() {
        return vipType != VipUserInfo.TYPE_NONE && vipStatus == VipUserInfo.STATUS_NORMAL;
    }

    @JSONField(serialize = false)
    public boolean isEffectiveYearVip() {
        return vipType == VipUserInfo.TYPE_YEAR && vipStatus == VipUserInfo.STATUS_NORMAL;
    }

    @JSONField(serialize = false)
    public boolean hasLabelPath() {
        return label != null && !TextUtils.isEmpty(label.path);
    }

    @Nullable
    @JSONField(serialize = false)
    public String getLabelPath() {
        return hasLabelPath() ? label.path : null;
    }
}
