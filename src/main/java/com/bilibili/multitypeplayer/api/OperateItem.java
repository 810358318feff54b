package com.bilibili.multitypeplayer.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the playlist's bottom sheet: its icon, its text and the action it stands for.
 */
public class OperateItem implements Parcelable {
    private final int iconRes;
    private final int textRes;
    private final int actionId;

    public OperateItem(int iconRes, int textRes, int actionId) {
        this.iconRes = iconRes;
        this.textRes = textRes;
        this.actionId = actionId;
    }

    protected OperateItem(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt());
    }

    public int iconRes() {
        return iconRes;
    }

    public int textRes() {
        return textRes;
    }

    public int actionId() {
        return actionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(iconRes);
        dest.writeInt(textRes);
        dest.writeInt(actionId);
    }

    public static final Creator<OperateItem> CREATOR = new Creator<OperateItem>() {
        @Override
        public OperateItem createFromParcel(Parcel source) {
            return new OperateItem(source);
        }

        @Override
        public OperateItem[] newArray(int size) {
            return new OperateItem[size];
        }
    };
}
