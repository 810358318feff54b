/*
 * Holds a PK battle's progress as parsed from JSON: one BattleInfo for the init_info side and one
 * for the match_info side, each with a room id, a vote count and a best user. fastjson fills the
 * public fields using the @JSONField keys, and Parcelable lets the whole object pass between
 * Android components. writeToParcel nests each BattleInfo with writeParcelable, and the Parcel
 * constructor reads them back in the same order, so the two methods must change together.
 */
package com.bilibili.bilibililive.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class LivePKBattleProcessEntity implements Parcelable {
    /**
     * Android finds this static field by name to rebuild instances. createFromParcel and newArray
     * delegate to the helper methods above them, which call the protected Parcel constructor.
     */
    public static final Creator<LivePKBattleProcessEntity> CREATOR = new Creator<LivePKBattleProcessEntity>() {
        public LivePKBattleProcessEntity newProcessEntity(Parcel parcel) {
            return new LivePKBattleProcessEntity(parcel);
        }

        public LivePKBattleProcessEntity[] newProcessEntityArray(int size) {
            return new LivePKBattleProcessEntity[size];
        }

        public LivePKBattleProcessEntity createFromParcel(Parcel parcel) {
            return newProcessEntity(parcel);
        }

        public LivePKBattleProcessEntity[] newArray(int size) {
            return newProcessEntityArray(size);
        }
    };
    @JSONField(name = "init_info")
    public BattleInfo initInfo;
    @JSONField(name = "match_info")
    public BattleInfo matchInfo;

    /**
     * Holds one side's snapshot. Its parcel layout is three longs followed by one string, and the
     * Parcel constructor must read them back in exactly that order.
     */
    @Keep
    public static class BattleInfo implements Parcelable{
        @JSONField(name = "room_id")
        public long roomId;
        @JSONField(name = "votes")
        public long votes;
        @JSONField(name = "best_uid")
        public long bestUserUid;
        @JSONField(name = "best_uname")
        public String bestUserName;
        public static final Creator<BattleInfo> CREATOR = new Creator<BattleInfo>() {
            public BattleInfo newBattleInfo(Parcel parcel) {
                return new BattleInfo(parcel);
            }

            public BattleInfo[] newBattleInfoArray(int size) {
                return new BattleInfo[size];
            }

            public BattleInfo createFromParcel(Parcel parcel) {
                return newBattleInfo(parcel);
            }

            public BattleInfo[] newArray(int size) {
                return newBattleInfoArray(size);
            }
        };

        /**
         * Leaves every field at 0 or null until JSON parsing or the caller assigns it.
         */
        public BattleInfo() {
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(roomId);
            dest.writeLong(votes);
            dest.writeLong(bestUserUid);
            dest.writeString(bestUserName);
        }

        protected BattleInfo(Parcel in) {
            roomId = in.readLong();
            votes = in.readLong();
            bestUserUid = in.readLong();
            bestUserName = in.readString();
        }

        @Override
        public String toString() {
            return "BattleInfo{" +
                    "roomId=" + roomId +
                    ", votes=" + votes +
                    ", bestUserUid=" + bestUserUid +
                    ", bestUserName='" + bestUserName + '\'' +
                    '}';
        }
    }

    public LivePKBattleProcessEntity() {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable records each nested object's class name before its fields, and writes a
        // null marker for a null side, so readParcelable later returns null for that side.
        dest.writeParcelable(initInfo, flags);
        dest.writeParcelable(matchInfo, flags);
    }

    protected LivePKBattleProcessEntity(Parcel in) {
        // BattleInfo's class loader is passed so the class named in the parcel can be resolved.
        // initInfo must be read before matchInfo to match the write order.
        initInfo = in.readParcelable(BattleInfo.class.getClassLoader());
        matchInfo = in.readParcelable(BattleInfo.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "LivePKBattleProcessEntity{" +
                "initInfo=" + initInfo +
                ", matchInfo=" + matchInfo +
                '}';
    }
}
