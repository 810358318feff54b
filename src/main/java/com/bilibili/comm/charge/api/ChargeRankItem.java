package com.bilibili.comm.charge.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * One supporter in a charge rank: who paid (payMid, name, avatar), how much (elecNum), the place
 * and its trend (2 is up), the message and the up's reply to it. Parcels its fields in order.
 */
@Keep
public class ChargeRankItem implements Parcelable {
    @JSONField(name = "mid")
    public long mid;
    @JSONField(name = "pay_mid")
    public long payMid;
    @JSONField(name = "rank")
    public int rankOrder;
    @JSONField(name = "uname")
    public String name;
    @JSONField(name = "avatar")
    public String avatar;
    @JSONField(name = "elec_num")
    public int elecNum;
    @JSONField(name = "trend_type")
    public int trend;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "msg_reply_mid")
    public String replyMid;
    @JSONField(name = "msg_reply_name")
    public String replyName;
    @JSONField(name = "msg_reply")
    public String replyMsg;
    @JSONField(name = "vip_info")
    @Nullable
    public RankVipUserInfo vipInfo;

    public ChargeRankItem() {
    }

    protected ChargeRankItem(Parcel in) {
        mid = in.readLong();
        payMid = in.readLong();
        rankOrder = in.readInt();
        name = in.readString();
        avatar = in.readString();
        elecNum = in.readInt();
        trend = in.readInt();
        message = in.readString();
        replyMid = in.readString();
        replyName = in.readString();
        replyMsg = in.readString();
        vipInfo = in.readParcelable(RankVipUserInfo.class.getClassLoader());
    }

    public static final Creator<ChargeRankItem> CREATOR = new Creator<ChargeRankItem>() {
        @Override
        public ChargeRankItem createFromParcel(Parcel in) {
            return new ChargeRankItem(in);
        }

        @Override
        public ChargeRankItem[] newArray(int size) {
            return new ChargeRankItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mid);
        dest.writeLong(payMid);
        dest.writeInt(rankOrder);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeInt(elecNum);
        dest.writeInt(trend);
        dest.writeString(message);
        dest.writeString(replyMid);
        dest.writeString(replyName);
        dest.writeString(replyMsg);
        dest.writeParcelable(vipInfo, flags);
    }

    /** The supporter's VIP membership: its type (2 is yearly) and status (1 is in force). */
    @Keep
    public static class RankVipUserInfo implements Parcelable {
        @JSONField(name = "vipType")
        public int vipType;
        @JSONField(name = "vipStatus")
        public int vipStatus;

        public RankVipUserInfo() {
        }

        protected RankVipUserInfo(Parcel in) {
            vipType = in.readInt();
            vipStatus = in.readInt();
        }

        public boolean isEffectiveYearVip() {
            return vipType == 2 && vipStatus == 1;
        }

        public static final Creator<RankVipUserInfo> CREATOR = new Creator<RankVipUserInfo>() {
            @Override
            public RankVipUserInfo createFromParcel(Parcel in) {
                return new RankVipUserInfo(in);
            }

            @Override
            public RankVipUserInfo[] newArray(int size) {
                return new RankVipUserInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(vipType);
            dest.writeInt(vipStatus);
        }
    }
}
