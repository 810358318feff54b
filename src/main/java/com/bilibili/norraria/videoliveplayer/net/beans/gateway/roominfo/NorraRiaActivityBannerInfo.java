package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

/** The room's activity banners (level 5) and how many seconds each stays before the next. */
@Keep
public class NorraRiaActivityBannerInfo implements Parcelable {
    @JSONField(name = "list")
    public ArrayList<LiveActivityBannerItem> list;

    @JSONField(name = "fliping_interval")
    public int flipingInterval;

    public NorraRiaActivityBannerInfo() {
    }

    @SuppressWarnings("unchecked")
    protected NorraRiaActivityBannerInfo(Parcel in) {
        list = in.readArrayList(LiveActivityBannerItem.class.getClassLoader());
        flipingInterval = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(list);
        dest.writeInt(flipingInterval);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorraRiaActivityBannerInfo> CREATOR = new Creator<NorraRiaActivityBannerInfo>() {
        @Override
        public NorraRiaActivityBannerInfo createFromParcel(Parcel in) {
            return new NorraRiaActivityBannerInfo(in);
        }

        @Override
        public NorraRiaActivityBannerInfo[] newArray(int size) {
            return new NorraRiaActivityBannerInfo[size];
        }
    };
}
