/*
 * Carries one episode permission flag, filled by fastjson from the JSON key allow_dm and passed
 * through Parcels as a single byte.
 */
package com.bilibili.bangumi.data.page.detail.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BangumiEpisodeRight implements Parcelable{

    /**
     * Defaults to false, so a payload without allow_dm leaves danmaku disallowed.
     */
    @JSONField(name = "allow_dm")
    public boolean allowDanmuku = false;
    public BangumiEpisodeRight() {
    }

    protected BangumiEpisodeRight(Parcel in) {
        // Any nonzero byte reads back as true; writeToParcel only emits 1 or 0.
        allowDanmuku = in.readByte() != 0;
    }

    public static final Creator<BangumiEpisodeRight> CREATOR = new Creator<BangumiEpisodeRight>() {
        @Override
        public BangumiEpisodeRight createFromParcel(Parcel in) {
            return new BangumiEpisodeRight(in);
        }

        @Override
        public BangumiEpisodeRight[] newArray(int size) {
            return new BangumiEpisodeRight[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (allowDanmuku ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
