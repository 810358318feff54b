package com.bilibili.norraria.videoliveplayer.net.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A live API answer (see LiveApiClient): what joining a guard lottery won (the award's id, its
 * pictures and names), from whom (the guard buyer and level), or why not (type and message). It
 * travels to the awards dialog in its arguments.
 */
@Keep
public class NorraRiaGuardLotteryResult implements Parcelable {
    @JSONField(name = "award_id")
    public String mAwardId;
    @JSONField(name = "type")
    public String mType;
    @JSONField(name = "message")
    public String mMessage;
    @JSONField(name = "privilege_type")
    public int mPrivilege;
    @JSONField(name = "from")
    public String mFrom;
    @JSONField(name = "award_list")
    public List<Award> mAwardList;

    public NorraRiaGuardLotteryResult() {
    }

    protected NorraRiaGuardLotteryResult(Parcel in) {
        mAwardId = in.readString();
        mType = in.readString();
        mMessage = in.readString();
        mPrivilege = in.readInt();
        mFrom = in.readString();
        mAwardList = in.createTypedArrayList(Award.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAwardId);
        dest.writeString(mType);
        dest.writeString(mMessage);
        dest.writeInt(mPrivilege);
        dest.writeString(mFrom);
        dest.writeTypedList(mAwardList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NorraRiaGuardLotteryResult> CREATOR = new Creator<NorraRiaGuardLotteryResult>() {
        @Override
        public NorraRiaGuardLotteryResult createFromParcel(Parcel in) {
            return new NorraRiaGuardLotteryResult(in);
        }

        @Override
        public NorraRiaGuardLotteryResult[] newArray(int size) {
            return new NorraRiaGuardLotteryResult[size];
        }
    };

    @Keep
    public static class Award implements Parcelable {
        @JSONField(name = "img")
        public String mImg;
        @JSONField(name = "name")
        public String mName;

        public Award() {
        }

        protected Award(Parcel in) {
            mImg = in.readString();
            mName = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mImg);
            dest.writeString(mName);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Award> CREATOR = new Creator<Award>() {
            @Override
            public Award createFromParcel(Parcel in) {
                return new Award(in);
            }

            @Override
            public Award[] newArray(int size) {
                return new Award[size];
            }
        };
    }
}
