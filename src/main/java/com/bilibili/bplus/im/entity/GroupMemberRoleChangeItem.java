/*
 * Carries a group id and the member's role in that group. fastjson fills both fields from group_id
 * and member_role, and the class can pass between Android components as a Parcel. The Parcel
 * constructor reads the long and then the int, in the order writeToParcel writes them.
 */
package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class GroupMemberRoleChangeItem implements Parcelable {
    @JSONField(name = "group_id") public long groupId;
    @JSONField(name = "member_role") public int memberRole;

    public GroupMemberRoleChangeItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeInt(this.memberRole);
    }

    /**
     * Read order must match writeToParcel: groupId first, then memberRole, or the two values get
     * swapped or corrupted.
     */
    protected GroupMemberRoleChangeItem(Parcel in) {
        this.groupId = in.readLong();
        this.memberRole = in.readInt();
    }

    public static final Creator<GroupMemberRoleChangeItem> CREATOR = new Creator<GroupMemberRoleChangeItem>() {
        @Override
        public GroupMemberRoleChangeItem createFromParcel(Parcel source) {
            return new GroupMemberRoleChangeItem(source);
        }

        @Override
        public GroupMemberRoleChangeItem[] newArray(int size) {
            return new GroupMemberRoleChangeItem[size];
        }
    };
}
