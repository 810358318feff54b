/*
 * Models a payment order that fastjson fills from JSON and that Android can pass between
 * components as a Parcelable. writeToParcel and the protected Parcel constructor must handle the
 * fields in exactly the same order, because a Parcel stores no field names. Dates travel as epoch
 * milliseconds with -1 marking null, and the nested PayAppInfo is written as its own Parcelable.
 * getReadablePayStatus turns the numeric status into display text.
 */
package com.bilibili.bilibililive.api.entities.wallet;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * 支付订单
 */
@Keep
public class PayOrder implements Parcelable {

    /**
     * 订单编号
     */
    @JSONField(name = "orderNo")
    public String mOrderNo;

    /**
     * 用户mid
     */
    @JSONField(name = "payMid")
    public long mMid;

    /**
     * 支付的B币
     */
    @JSONField(name = "bp")
    public float mBp;

    /**
     * 标题
     */
    @JSONField(name = "subject")
    public String mSubject;

    /**
     * 支付状态
     */
    @JSONField(name = "status")
    public int mStatus;

    /**
     * 备注
     */
    @JSONField(name = "remark")
    public String mRemark;

    /**
     * 修改时间, 创建时间
     */
    @JSONField(name = "mtime")
    public Date mModifyTime;
    @JSONField(name = "ctime")
    public Date mCreateTime;

    /**
     * 支付的应用信息
     */
    @JSONField(name = "payAppInfo")
    public PayAppInfo mPayApp;

    /**
     * Maps status 1, 2 and 4 to their own labels; every other value, such as 0 or 3, falls through
     * to the failure label.
     */
    public String getReadablePayStatus() {
        if (mStatus == 1) {
            return "订单关闭";
        } else if (mStatus == 2) {
            return "支付成功";
        } else if (mStatus == 4) {
            return "正在支付";
        }
        return "支付失败";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mOrderNo);
        dest.writeLong(this.mMid);
        dest.writeFloat(this.mBp);
        dest.writeString(this.mSubject);
        dest.writeInt(this.mStatus);
        dest.writeString(this.mRemark);
        // Dates are stored as epoch milliseconds; -1 stands for a null date, and the constructor
        // turns -1 back into null.
        dest.writeLong(this.mModifyTime != null ? this.mModifyTime.getTime() : -1);
        dest.writeLong(this.mCreateTime != null ? this.mCreateTime.getTime() : -1);
        // Flags 0 are passed to the nested object; a null mPayApp is written as a null marker by
        // writeParcelable itself.
        dest.writeParcelable(this.mPayApp, 0);
    }

    public PayOrder() {
    }

    /**
     * Reads values in the same order writeToParcel wrote them; reordering either side shifts and
     * corrupts every later field.
     */
    protected PayOrder(Parcel in) {
        this.mOrderNo = in.readString();
        this.mMid = in.readLong();
        this.mBp = in.readFloat();
        this.mSubject = in.readString();
        this.mStatus = in.readInt();
        this.mRemark = in.readString();
        long tmpMTime = in.readLong();
        this.mModifyTime = tmpMTime == -1 ? null : new Date(tmpMTime);
        long tmpCTime = in.readLong();
        this.mCreateTime = tmpCTime == -1 ? null : new Date(tmpCTime);
        // PayAppInfo's class loader lets the Parcel find the nested type's CREATOR.
        this.mPayApp = in.readParcelable(PayAppInfo.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; createFromParcel and newArray just delegate to the
     * helper methods declared above them.
     */
    public static final Parcelable.Creator<PayOrder> CREATOR = new Parcelable.Creator<PayOrder>() {
        public PayOrder createPayOrder(Parcel source) {
            return new PayOrder(source);
        }

        public PayOrder[] createPayOrderArray(int size) {
            return new PayOrder[size];
        }

        @Override
        public PayOrder createFromParcel(final Parcel source) {
            return createPayOrder(source);
        }

        @Override
        public PayOrder[] newArray(final int size) {
            return createPayOrderArray(size);
        }
    };

    @Keep
    public static class PayAppInfo implements Parcelable {
        @JSONField(name = "appId")
        public int mAppId;

        @JSONField(name = "name")
        public String mTitle;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mAppId);
            dest.writeString(this.mTitle);
        }

        public PayAppInfo() {
        }

        protected PayAppInfo(Parcel in) {
            this.mAppId = in.readInt();
            this.mTitle = in.readString();
        }

        public static final Parcelable.Creator<PayAppInfo> CREATOR = new Parcelable.Creator<PayAppInfo>() {
            public PayAppInfo createPayAppInfo(Parcel source) {
                return new PayAppInfo(source);
            }

            public PayAppInfo[] createPayAppInfoArray(int size) {
                return new PayAppInfo[size];
            }

            @Override
            public PayAppInfo createFromParcel(final Parcel source) {
                return createPayAppInfo(source);
            }

            @Override
            public PayAppInfo[] newArray(final int size) {
                return createPayAppInfoArray(size);
            }
        };
    }
}
