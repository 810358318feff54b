package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's membership of a chat group: the GROUP_MEMBER row of the group, the user and the
 * member's role (ChatMessage.getRoleValue reads it).
 */
public class GroupMember implements Parcelable {
    private Long id;
    private long groupId;
    private long userId;
    private int role;

    public GroupMember() {
    }

    public GroupMember(Long id, long groupId, long userId, int role) {
        this.id = id;
        this.groupId = groupId;
        this.userId = userId;
        this.role = role;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeLong(this.groupId);
        dest.writeLong(this.userId);
        dest.writeInt(this.role);
    }

    protected GroupMember(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.groupId = in.readLong();
        this.userId = in.readLong();
        this.role = in.readInt();
    }

    public static final Creator<GroupMember> CREATOR = new Creator<GroupMember>() {
        @Override
        public GroupMember createFromParcel(Parcel source) {
            return new GroupMember(source);
        }

        @Override
        public GroupMember[] newArray(int size) {
            return new GroupMember[size];
        }
    };
}
