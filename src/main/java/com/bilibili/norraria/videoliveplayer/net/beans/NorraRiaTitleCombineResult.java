package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): the title that a fusion gave, its levels before and
 * after, and when it expires (none for a title that never does).
 */
@Keep
public class NorraRiaTitleCombineResult implements Parcelable {
    @JSONField(name = "title_id")
    public String mTitleId;
    @JSONField(name = "name")
    public String mName;
    @JSONField(name = "source")
    public String mSource;
    @JSONField(name = "expire_time")
    public String mExpireTime;
    @JSONField(name = "old_level")
    public int mOldLevel;
    @JSONField(name = "new_level")
    public int mNewLevel;

    @JSONField(serialize = false)
    public boolean isForeverTitle() {
        return TextUtils.isEmpty(mExpireTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTitleId);
        dest.writeString(mName);
        dest.writeString(mSource);
        dest.writeString(mExpireTime);
        dest.writeInt(mOldLevel);
        dest.writeInt(mNewLevel);
    }

    public static final Creator<NorraRiaTitleCombineResult> CREATOR = new Creator<NorraRiaTitleCombineResult>() {
        @Override
        public NorraRiaTitleCombineResult createFromParcel(Parcel in) {
            NorraRiaTitleCombineResult result = new NorraRiaTitleCombineResult();
            result.mTitleId = in.readString();
            result.mName = in.readString();
            result.mSource = in.readString();
            result.mExpireTime = in.readString();
            result.mOldLevel = in.readInt();
            result.mNewLevel = in.readInt();
            return result;
        }

        @Override
        public NorraRiaTitleCombineResult[] newArray(int size) {
            return new NorraRiaTitleCombineResult[size];
        }
    };
}
