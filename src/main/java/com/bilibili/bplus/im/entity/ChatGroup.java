/*
 * Models a chat group that is read from JSON by fastjson and passed between Android components as
 * a Parcelable. Most fields map to server keys through @JSONField, while memberRole is private and
 * carries no annotation. update merges freshly fetched data into an existing instance.
 * writeToParcel and the Parcel constructor must move the fields in the same order.
 */
package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class ChatGroup implements Parcelable{

    public static final int TYPE_FANS = 0;
    public static final int TYPE_FRIEND = 1;
    public static final int TYPE_OFFICIAL = 2;
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_BLOCK = 1;
    @JSONField(name = "group_id")
    public long id;
    @JSONField(name = "group_type")
    public int type;
    @JSONField(name = "group_name")
    public String name;
    @JSONField(name = "group_cover")
    public String cover;
    @JSONField(name = "group_status")
    public int status;
    @JSONField(name = "owner_uid")
    public long ownerId;
    @JSONField(name = "room_id")
    public long roomId;
    @JSONField(name = "group_notice")
    public String notice;
    @JSONField(name = "fans_medal_name")
    public String fansMedalName;

    @JSONField(name = "is_living")
    public int isLive;//0直播间未开放，1正在直播，2轮播
    private int memberRole;//0代表获取失败，1表成员，2代表管理员，3代表团长

    public ChatGroup(){

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    /**
     * Merges fresh data into this group. name and cover change only when the new value is
     * non-empty, and memberRole only when it is non-zero, so a failed role fetch (0) keeps the
     * known role. status, roomId, ownerId, notice and fansMedalName are overwritten even when the
     * new value is null or zero. id, type and isLive are left as they are.
     */
    public void update(ChatGroup group){
        if(!TextUtils.isEmpty(group.name)){
            setName(group.name);
        }
        if(!TextUtils.isEmpty(group.cover)){
            setCover(group.cover);
        }
        setStatus(group.status);
        setRoomId(group.roomId);
        setOwnerId(group.ownerId);
        setNotice(group.notice);
        if(group.memberRole!=0){
            setMemberRole(group.memberRole);
        }
        setFansMedalName(group.fansMedalName);
    }

    /**
     * Sets every field except isLive, which keeps its default of 0.
     */
    public ChatGroup(long id, int type, String name, String cover, int status, long ownerId, long roomId, String notice, String fansMedalName, int memberRole) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.cover = cover;
        this.status = status;
        this.ownerId = ownerId;
        this.roomId = roomId;
        this.notice = notice;
        this.fansMedalName = fansMedalName;
        this.memberRole = memberRole;
    }

    @Override
    public String toString() {
        // memberRole is left out of this text.
        return "ChatGroup{" +
                "id=" + id +
                ", type=" + type +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", status=" + status +
                ", ownerId=" + ownerId +
                ", roomId=" + roomId +
                ", notice='" + notice + '\'' +
                ", fansMedalName='" + fansMedalName + '\'' +
                ", isLive=" + isLive +
                '}';
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is id, type, name, cover, status, ownerId, roomId, notice, isLive,
        // memberRole, fansMedalName. The Parcel constructor reads in exactly this order, so adding
        // or moving a field means changing both sides, or every later value is read into the wrong
        // field.
        dest.writeLong(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeString(this.cover);
        dest.writeInt(this.status);
        dest.writeLong(this.ownerId);
        dest.writeLong(this.roomId);
        dest.writeString(this.notice);
        dest.writeInt(this.isLive);
        dest.writeInt(this.memberRole);
        dest.writeString(this.fansMedalName);
    }

    public String getFansMedalName() {
        return fansMedalName;
    }

    public void setFansMedalName(String fansMedalName) {
        this.fansMedalName = fansMedalName;
    }

    public int getMemberRole() {
        return memberRole;
    }

    public void setMemberRole(int memberRole) {
        this.memberRole = memberRole;
    }

    /**
     * Mirrors writeToParcel field for field; reads are positional, so any mismatch shifts every
     * value that follows it.
     */
    protected ChatGroup(Parcel in) {
        this.id = in.readLong();
        this.type = in.readInt();
        this.name = in.readString();
        this.cover = in.readString();
        this.status = in.readInt();
        this.ownerId = in.readLong();
        this.roomId = in.readLong();
        this.notice = in.readString();
        this.isLive = in.readInt();
        this.memberRole = in.readInt();
        this.fansMedalName = in.readString();
    }

    /**
     * Android uses this creator to rebuild groups, and arrays of them, from a Parcel.
     */
    public static final Creator<ChatGroup> CREATOR = new Creator<ChatGroup>() {
        @Override
        public ChatGroup createFromParcel(Parcel source) {
            return new ChatGroup(source);
        }

        @Override
        public ChatGroup[] newArray(int size) {
            return new ChatGroup[size];
        }
    };
}
