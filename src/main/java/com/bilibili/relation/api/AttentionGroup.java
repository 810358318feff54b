/*
 * One follow group: id, name and member count, parsed from JSON by fastjson. The same fields can
 * travel in a Parcel. Two groups are equal, and hash alike, when their ids match, whatever their
 * names or counts.
 */
package com.bilibili.relation.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class AttentionGroup implements Parcelable {

    @JSONField(name = "tagid")
    @Nullable
    public String groupId;

    @JSONField(name = "name")
    @Nullable
    public String groupName;

    @JSONField(name = "count")
    public int count;

    public AttentionGroup() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AttentionGroup)) return false;

        AttentionGroup that = (AttentionGroup) o;

        // Only groupId is compared, so two groups with different names or counts are still equal.
        // Two groups with null ids are also equal.
        return groupId != null ? groupId.equals(that.groupId) : that.groupId == null;
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal groups always hash alike.
        return groupId != null ? groupId.hashCode() : 0;
    }

    //----------------------------Parcelable-------------------------
    private AttentionGroup(Parcel in) {
        // The read order must match writeToParcel exactly: id, then name, then count. Any change
        // to one side needs the same change to the other.
        groupId = in.readString();
        groupName = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(groupName);
        dest.writeInt(count);
    }

    public static final Parcelable.Creator<AttentionGroup> CREATOR = new Parcelable.Creator<AttentionGroup>() {
        @Override
        public AttentionGroup createFromParcel(Parcel in) {
            return new AttentionGroup(in);
        }

        @Override
        public AttentionGroup[] newArray(int size) {
            return new AttentionGroup[size];
        }
    };
}
