package com.bilibili.bangumi.data.page.sponsor;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

/**
 * The outcome of sponsoring a season, handed to the sponsor result page. It travels between pages
 * as its JSON text.
 */
@Keep
public class BangumiSponsorResult implements Parcelable {

    @JSONField(name = "success")
    public boolean success;

    @JSONField(name = "season_id")
    public String mSeasonId;

    @JSONField(name = "season_type")
    public int mSeasonType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<BangumiSponsorResult> CREATOR = new Creator<BangumiSponsorResult>() {
        @Override
        public BangumiSponsorResult createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), BangumiSponsorResult.class);
        }

        @Override
        public BangumiSponsorResult[] newArray(int size) {
            return new BangumiSponsorResult[size];
        }
    };
}
