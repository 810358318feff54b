package com.bilibili.norraria.videoliveplayer.net.beans.lottery;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A live API answer (see LiveApiClient.getLotteryAward): the gift a room lottery gave, and who it
 * came from (sender type 0 a viewer, 1 the anchor, 9 a sponsor with its two toast lines).
 */
@Keep
public class NorraRiaLotteryResult implements Parcelable {
    @JSONField(name = "gift_id")
    public long mGiftId;
    /** The lottery drawn. */
    @JSONField(name = "raffle_id")
    public int mRaffleId;
    @JSONField(name = "gift_type")
    public int mGiftType;
    @JSONField(name = "gift_rank")
    public int mGiftRank;
    @JSONField(name = "gift_img")
    public String mGiftImage;
    @JSONField(name = "gift_name")
    public String mGiftName;
    @JSONField(name = "gift_num")
    public int mGiftNum;
    @JSONField(name = "sender_type")
    public int mSenderType;
    @JSONField(name = "gift_from")
    public String mGiftFrom;
    @JSONField(name = "toast1")
    public String mToast1 = "";
    @JSONField(name = "toast2")
    public String mToast2 = "";
    /** The kind of lottery box it came from (reported as the award dialog's box_type). */
    @JSONField(name = "type")
    public String mType;

    // The award dialog keeps the result in its arguments. (No Parcel constructor: fastjson would
    // pick it.)
    public static final Creator<NorraRiaLotteryResult> CREATOR = new Creator<NorraRiaLotteryResult>() {
        @Override
        public NorraRiaLotteryResult createFromParcel(Parcel in) {
            NorraRiaLotteryResult result = new NorraRiaLotteryResult();
            result.mGiftId = in.readLong();
            result.mRaffleId = in.readInt();
            result.mGiftType = in.readInt();
            result.mGiftRank = in.readInt();
            result.mGiftImage = in.readString();
            result.mGiftName = in.readString();
            result.mGiftNum = in.readInt();
            result.mSenderType = in.readInt();
            result.mGiftFrom = in.readString();
            result.mToast1 = in.readString();
            result.mToast2 = in.readString();
            result.mType = in.readString();
            return result;
        }

        @Override
        public NorraRiaLotteryResult[] newArray(int size) {
            return new NorraRiaLotteryResult[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mGiftId);
        dest.writeInt(mRaffleId);
        dest.writeInt(mGiftType);
        dest.writeInt(mGiftRank);
        dest.writeString(mGiftImage);
        dest.writeString(mGiftName);
        dest.writeInt(mGiftNum);
        dest.writeInt(mSenderType);
        dest.writeString(mGiftFrom);
        dest.writeString(mToast1);
        dest.writeString(mToast2);
        dest.writeString(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
