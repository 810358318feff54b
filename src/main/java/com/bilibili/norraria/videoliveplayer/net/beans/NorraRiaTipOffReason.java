package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient): a reason a viewer can give when reporting a chat message.
 * It travels to the reason dialog in its arguments.
 */
@Keep
public class NorraRiaTipOffReason implements Parcelable {
    @JSONField(name = "id")
    public int mReasonId;
    @JSONField(name = "reason")
    public String mReason;

    public NorraRiaTipOffReason() {
    }

    protected NorraRiaTipOffReason(Parcel in) {
        mReasonId = in.readInt();
        mReason = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mReasonId);
        dest.writeString(mReason);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorraRiaTipOffReason> CREATOR = new Creator<NorraRiaTipOffReason>() {
        @Override
        public NorraRiaTipOffReason createFromParcel(Parcel in) {
            return new NorraRiaTipOffReason(in);
        }

        @Override
        public NorraRiaTipOffReason[] newArray(int size) {
            return new NorraRiaTipOffReason[size];
        }
    };
}
