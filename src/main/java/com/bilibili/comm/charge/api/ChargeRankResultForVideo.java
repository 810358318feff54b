/*
 * Carries the monthly charge ranking for one video, filled by fastjson from the keys named in each
 * JSONField and passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order: three counts, then the two rank
 * lists, then ShowInfo. ShowInfo repeats this pattern for its flag and state.
 */
package com.bilibili.comm.charge.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class ChargeRankResultForVideo implements Parcelable {
    @JSONField(name = "av_count")
    public int avRankCount;
    @JSONField(name = "up_count")
    public int upRankCount;
    @JSONField(name = "total")
    public int totalCount;
    @JSONField(name = "av_list")
    @Nullable
    public List<ChargeRankItem> avRankList;
    @JSONField(name = "up_list")
    @Nullable
    public List<ChargeRankItem> upRankList;
    @JSONField(name = "show_info")
    @Nullable
    public ShowInfo showInfo;

    public ChargeRankResultForVideo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; reordering either side
     * shifts every later value.
     */
    protected ChargeRankResultForVideo(Parcel in) {
        avRankCount = in.readInt();
        upRankCount = in.readInt();
        totalCount = in.readInt();
        // A list written as null comes back as null here, which matches the Nullable annotations.
        avRankList = in.createTypedArrayList(ChargeRankItem.CREATOR);
        upRankList = in.createTypedArrayList(ChargeRankItem.CREATOR);
        // ShowInfo's own class loader is passed so the nested Parcelable class can be found when
        // unparcelling.
        showInfo = in.readParcelable(ShowInfo.class.getClassLoader());
    }

    public static final Creator<ChargeRankResultForVideo> CREATOR = new Creator<ChargeRankResultForVideo>() {
        @Override
        public ChargeRankResultForVideo createFromParcel(Parcel in) {
            return new ChargeRankResultForVideo(in);
        }

        @Override
        public ChargeRankResultForVideo[] newArray(int size) {
            return new ChargeRankResultForVideo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(avRankCount);
        dest.writeInt(upRankCount);
        dest.writeInt(totalCount);
        // writeTypedList accepts a null list and marks it so that createTypedArrayList restores
        // null, not an empty list.
        dest.writeTypedList(avRankList);
        dest.writeTypedList(upRankList);
        dest.writeParcelable(showInfo, flags);
    }

    @Keep
    public static class ShowInfo implements Parcelable {

        @JSONField(name = "show")
        boolean show;
        @JSONField(name = "state")
        int state;

        public ShowInfo() {
        }

        protected ShowInfo(Parcel in) {
            // The flag travels as the single byte written by writeToParcel; any non-zero byte
            // reads back as true.
            show = in.readByte() != 0;
            state = in.readInt();
        }

        public static final Creator<ShowInfo> CREATOR = new Creator<ShowInfo>() {
            @Override
            public ShowInfo createFromParcel(Parcel in) {
                return new ShowInfo(in);
            }

            @Override
            public ShowInfo[] newArray(int size) {
                return new ShowInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte((byte) (show ? 1 : 0));
            dest.writeInt(state);
        }
    }
}
