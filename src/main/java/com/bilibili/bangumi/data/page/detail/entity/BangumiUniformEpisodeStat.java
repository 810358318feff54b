/*
 * Counts for one episode: views comes from the JSON key play and danmakus from danmakus, both
 * default to zero, and both cross Parcels as longs.
 */
package com.bilibili.bangumi.data.page.detail.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BangumiUniformEpisodeStat implements Parcelable {

    /**
     * Stored as long, so counts above Integer.MAX_VALUE (2147483647) do not overflow.
     */
    @JSONField(name = "play")
    public long views = 0;
    @JSONField(name = "danmakus")
    public long danmakus = 0;

    public BangumiUniformEpisodeStat() {
    }

    /**
     * Reads views then danmakus, the same order that writeToParcel uses.
     */
    protected BangumiUniformEpisodeStat(Parcel in) {
        views = in.readLong();
        danmakus = in.readLong();
    }

    public static final Creator<BangumiUniformEpisodeStat> CREATOR = new Creator<BangumiUniformEpisodeStat>() {
        @Override
        public BangumiUniformEpisodeStat createFromParcel(Parcel in) {
            return new BangumiUniformEpisodeStat(in);
        }

        @Override
        public BangumiUniformEpisodeStat[] newArray(int size) {
            return new BangumiUniformEpisodeStat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(views);
        dest.writeLong(danmakus);
    }
}
