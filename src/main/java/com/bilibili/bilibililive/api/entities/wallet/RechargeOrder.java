/*
 * Models a recharge order that fastjson parses from JSON and that Android passes between
 * components as a Parcelable. writeToParcel and the Parcel constructor must list the nine fields
 * in the same order. The modification time travels through writeSerializable, so a null Date comes
 * back as null without any marker value. toString prints every field.
 */
package com.bilibili.bilibililive.api.entities.wallet;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * 充值订单
 */
@Keep
public class RechargeOrder implements Parcelable {
    /**
     * 对应用户的appId
     */
    @JSONField(name = "appId")
    public int mAppId;

    /**
     * 订单编号
     */
    @JSONField(name = "orderNo")
    public String mOrderNo;

    /**
     * 充值用户mid
     */
    @JSONField(name = "rechargeMid")
    public long mMid;

    /**
     * 充值金额
     */
    @JSONField(name = "money")
    public float mMoney;

    /**
     * 到账B币
     */
    @JSONField(name = "bp")
    public float mBp;

    /**
     * 订单状态
     */
    @JSONField(name = "status")
    public int mStatus;

    /**
     * 备注
     */
    @JSONField(name = "remark")
    public String mRemark;

    /**
     * 修改时间
     */
    @JSONField(name = "mtime")
    public Date mTime;

    /**
     * 充值渠道
     */
    @JSONField(name = "channelName")
    public String mChannel;

    /**
     * Quotes the string fields and the date, but not the numeric ones.
     */
    @Override
    public String toString() {
        return "RechargeOrder{" +
                "mAppId=" + mAppId +
                ", mOrderNo='" + mOrderNo + '\'' +
                ", mMid=" + mMid +
                ", mMoney=" + mMoney +
                ", mBp=" + mBp +
                ", mStatus=" + mStatus +
                ", mRemark='" + mRemark + '\'' +
                ", mTime='" + mTime + '\'' +
                ", mChannel='" + mChannel + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mAppId);
        dest.writeString(this.mOrderNo);
        dest.writeLong(this.mMid);
        dest.writeFloat(this.mMoney);
        dest.writeFloat(this.mBp);
        dest.writeInt(this.mStatus);
        dest.writeString(this.mRemark);
        // Date is Serializable, so it is written whole; the matching read has to cast it back to
        // Date.
        dest.writeSerializable(this.mTime);
        dest.writeString(this.mChannel);
    }

    public RechargeOrder() {
    }

    /**
     * Reads in write order: int, string, long, two floats, int, string, serializable, string.
     */
    protected RechargeOrder(Parcel in) {
        this.mAppId = in.readInt();
        this.mOrderNo = in.readString();
        this.mMid = in.readLong();
        this.mMoney = in.readFloat();
        this.mBp = in.readFloat();
        this.mStatus = in.readInt();
        this.mRemark = in.readString();
        // The cast holds because only a Date or null is written at this position.
        this.mTime = (Date) in.readSerializable();
        this.mChannel = in.readString();
    }

    /**
     * Parcelable factory; both overrides delegate to the helper methods.
     */
    public static final Parcelable.Creator<RechargeOrder> CREATOR = new Parcelable
            .Creator<RechargeOrder>() {
        public RechargeOrder createRechargeOrder(Parcel source) {
            return new RechargeOrder(source);
        }

        public RechargeOrder[] createRechargeOrderArray(int size) {
            return new RechargeOrder[size];
        }

        @Override
        public RechargeOrder createFromParcel(final Parcel source) {
            return createRechargeOrder(source);
        }

        @Override
        public RechargeOrder[] newArray(final int size) {
            return createRechargeOrderArray(size);
        }
    };
}
