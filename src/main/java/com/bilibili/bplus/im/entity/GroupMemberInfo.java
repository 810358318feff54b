/*
 * Keeps one group member's guard level, fan level and medal color, and decides when that cached
 * copy is too old to use. fastjson fills the public fields by their annotated keys, while id,
 * groupId and updateTime come through setters or the full constructor. initId builds the key from
 * groupId and userId, so both must be set before it runs. writeToParcel and the Parcel constructor
 * must keep the same field order, because a Parcel is read back by position, not by name.
 */
package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class GroupMemberInfo implements Parcelable {
    /**
     * Fifteen minutes in milliseconds: 1000 × 60 × 15 = 900,000.
     */
    public static final long UPDATE_TIME_INTERVAL = 1000 * 60 * 15; //15分钟

    /**
     * Composite group-and-user key; stays null until initId or setId assigns it.
     */
    private String id;
    private long groupId;
    @JSONField(name = "uid") public long userId;
    @JSONField(name = "guard_level")public int guardLevel;
    @JSONField(name = "fans_level")public int fansLevel;
    @JSONField(name = "fans_medal_color")public int fansMedalColor;
    /**
     * Stays null until set, and needUpdate treats null as never fetched.
     */
    private Date updateTime;

    //检查是否需要更新
    public boolean needUpdate(){
        // Staleness test: a null updateTime always means stale; otherwise it is stale once
        // strictly more than 900,000 ms have passed. For example, a record stamped at 0 and
        // checked at 900,001 gives true, but at exactly 900,000 it gives false.
        Date current = new Date();
        return updateTime == null || current.getTime() - updateTime.getTime() > UPDATE_TIME_INTERVAL;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getGuardLevel() {
        return guardLevel;
    }

    public void setGuardLevel(int guardLevel) {
        this.guardLevel = guardLevel;
    }

    public int getFansLevel() {
        return fansLevel;
    }

    public void setFansLevel(int fansLevel) {
        this.fansLevel = fansLevel;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public GroupMemberInfo() {}

    @Override
    public String toString() {
        return "GroupMemberInfo{" +
                "id='" + id + '\'' +
                ", groupId=" + groupId +
                ", userId=" + userId +
                ", guardLevel=" + guardLevel +
                ", fansLevel=" + fansLevel +
                ", updateTime=" + updateTime +
                ", fansMedalColor=" + fansMedalColor +
                '}';
    }

    public String getId() {
        return id;
    }

    public void initId(){
        // Example: groupId 415 and userId 7 give "415-7". Calling this before either field is set
        // puts 0 in that place.
        this.id = String.valueOf(groupId) + "-" + String.valueOf(userId);
    }

    public void setId(String id) {
        this.id = id;
    }

    public GroupMemberInfo(String id, long groupId, long userId, int guardLevel, int fansLevel, Date updateTime,
                           int fansMedalColor) {
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.guardLevel = guardLevel;
        this.fansLevel = fansLevel;
        this.updateTime = updateTime;
        this.fansMedalColor = fansMedalColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeLong(this.groupId);
        dest.writeLong(this.userId);
        dest.writeInt(this.guardLevel);
        dest.writeInt(this.fansLevel);
        // A null updateTime is written as -1 so the reading constructor can turn it back into
        // null.
        dest.writeLong(this.updateTime != null ? this.updateTime.getTime() : -1);
        dest.writeInt(fansMedalColor);
    }

    public static final Creator<GroupMemberInfo> CREATOR = new Creator<GroupMemberInfo>() {
        @Override
        public GroupMemberInfo createFromParcel(Parcel source) {
            return new GroupMemberInfo(source);
        }

        @Override
        public GroupMemberInfo[] newArray(int size) {
            return new GroupMemberInfo[size];
        }
    };

    public int getFansMedalColor() {
        return fansMedalColor;
    }

    public void setFansMedalColor(int fansMedalColor) {
        this.fansMedalColor = fansMedalColor;
    }

    /**
     * Reads in the same order writeToParcel writes: id, groupId, userId, guardLevel, fansLevel,
     * time, color. Changing one side alone shifts every later value.
     */
    protected GroupMemberInfo(Parcel in) {
        this.id = in.readString();
        this.groupId = in.readLong();
        this.userId = in.readLong();
        this.guardLevel = in.readInt();
        this.fansLevel = in.readInt();
        long tmpUpdateTime = in.readLong();
        // Undoes the -1 marker written for a missing date.
        this.updateTime = tmpUpdateTime == -1 ? null : new Date(tmpUpdateTime);
        this.fansMedalColor = in.readInt();
    }
}
