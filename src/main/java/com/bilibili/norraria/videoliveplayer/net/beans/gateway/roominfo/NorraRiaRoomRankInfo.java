package com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient), also pushed by the room's socket: the room's place on the
 * hot list, its tag text and colour, and the list's page.
 */
@Keep
public class NorraRiaRoomRankInfo implements Parcelable {
    @JSONField(name = "rank_desc")
    public String rankDesc = "";
    @JSONField(name = "color")
    public String color = "";
    @JSONField(name = "h5_url")
    public String h5Url = "";

    /** The list's page as the room's rank container opens it (rank_container=1); empty without a page. */
    @JSONField(serialize = false, deserialize = false)
    public String getH5UrlWithRankContainerField() {
        if (TextUtils.isEmpty(h5Url)) {
            return "";
        }
        return Uri.parse(h5Url).buildUpon().appendQueryParameter("rank_container", "1").build().toString();
    }

    /** The player keeps the rank in its params bundle, so it travels as a Parcelable. */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rankDesc);
        dest.writeString(color);
        dest.writeString(h5Url);
    }

    public static final Creator<NorraRiaRoomRankInfo> CREATOR = new Creator<NorraRiaRoomRankInfo>() {
        @Override
        public NorraRiaRoomRankInfo createFromParcel(Parcel in) {
            NorraRiaRoomRankInfo info = new NorraRiaRoomRankInfo();
            info.rankDesc = in.readString();
            info.color = in.readString();
            info.h5Url = in.readString();
            return info;
        }

        @Override
        public NorraRiaRoomRankInfo[] newArray(int size) {
            return new NorraRiaRoomRankInfo[size];
        }
    };
}
