package com.bilibili.comm.charge.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * An up's charge rank for the month: how many charged (rankCount), the rank list, the total of
 * all time, and the up's charge theme. isForcePackup asks the view to fold the rank once; it is
 * not parcelled.
 */
@Keep
public class ChargeRankResult implements Parcelable {
    @JSONField(name = "count")
    public int rankCount;
    @JSONField(name = "total_count")
    public int rankTotal;
    @JSONField(name = "list")
    @Nullable
    public List<ChargeRankItem> rankList;
    @JSONField(name = "elec_set")
    @Nullable
    public ChargeTheme chargeTheme;
    @JSONField(serialize = false, deserialize = false)
    public boolean isForcePackup;

    public ChargeRankResult() {
    }

    protected ChargeRankResult(Parcel in) {
        rankCount = in.readInt();
        rankTotal = in.readInt();
        rankList = in.createTypedArrayList(ChargeRankItem.CREATOR);
        chargeTheme = in.readParcelable(ChargeTheme.class.getClassLoader());
    }

    public static final Creator<ChargeRankResult> CREATOR = new Creator<ChargeRankResult>() {
        @Override
        public ChargeRankResult createFromParcel(Parcel in) {
            return new ChargeRankResult(in);
        }

        @Override
        public ChargeRankResult[] newArray(int size) {
            return new ChargeRankResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rankCount);
        dest.writeInt(rankTotal);
        dest.writeTypedList(rankList);
        dest.writeParcelable(chargeTheme, flags);
    }
}
