package com.bilibili.lib.account.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The VIP part of an account: type 0 none, 1 month, 2 year; status 1 in force, 2 frozen.
 */
public class VipUserInfo {
    public static final int TYPE_NONE = 0;
    public static final int TYPE_MONTH = 1;
    public static final int TYPE_YEAR = 2;
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_FROZEN = 2;

    @JSONField(name = "type")
    private int vipType;
    @JSONField(name = "status")
    private int vipStatus;
    @JSONField(name = "due_date")
    private long endTime;
    @JSONField(name = "theme_type")
    private int themeType;
    @Nullable
    @JSONField(name = "label")
    private VipLabel label;

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    @Nullable
    public VipLabel getLabel() {
        return label;
    }

    public void setLabel(@Nullable VipLabel label) {
        this.label = label;
    }

    @JSONField(serialize = false)
    public boolean isEffectiveVip() {
        return vipType != TYPE_NONE && vipStatus == STATUS_NORMAL;
    }

    @JSONField(serialize = false)
    public boolean isEffectiveYearVip() {
        return vipType == TYPE_YEAR && vipStatus == STATUS_NORMAL;
    }

    @JSONField(serialize = false)
    public boolean isFrozen() {
        return vipStatus == STATUS_FROZEN;
    }

    @Nullable
    @JSONField(serialize = false)
    public String getLabelPath() {
        return label == null || TextUtils.isEmpty(label.path) ? null : label.path;
    }

    public static class VipLabel implements Parcelable {
        @Nullable
        @JSONField(name = "path")
        public String path;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(path);
        }

        public static final Creator<VipLabel> CREATOR = new Creator<VipLabel>() {
            @Override
            public VipLabel createFromParcel(Parcel source) {
                VipLabel label = new VipLabel();
                label.path = source.readString();
                return label;
            }

            @Override
            public VipLabel[] newArray(int size) {
                return new VipLabel[size];
            }
        };
    }
}
