package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

/**
 * A user as the IM keeps it: the account API's user info (fastjson fills it, with the vip,
 * official verify and pendant objects nested), flattened into the USER table's columns by
 * updateDbValue; updateTime is set locally when it is stored.
 */
public class User implements Parcelable {
    /**
     * Refresh window in milliseconds, as GroupMemberInfo's: 15 minutes.
     */
    public static final long UPDATE_TIME_INTERVAL = 1000 * 60 * 15;

    @JSONField(name = "mid") private Long id;
    @JSONField(name = "uname") private String nickName;
    @JSONField(name = "face") private String face;
    @JSONField(name = "sex") private int sex;
    @JSONField(name = "sign") private String sign;
    private int vipLevel;
    @JSONField(name = "level") private int level;
    private int vipType;
    private Date updateTime;
    private int officialVerifyType;
    private String pendantImage;
    private String vipLabelPath;

    @JSONField(name = "vip") public Vip vip;
    @JSONField(name = "official_verify") public OfficialVerify officialVerify;
    @JSONField(name = "pendant") public Pendant pendant;

    public static class Vip {
        @JSONField(name = "vipType") public int type;
        @JSONField(name = "level") public int level;
        @JSONField(name = "label") public Label label;
    }

    public static class Label {
        @JSONField(name = "path") public String path;
    }

    public static class OfficialVerify {
        @JSONField(name = "type") public int type;
    }

    public static class Pendant {
        @JSONField(name = "image") public String image;
    }

    public User() {
    }

    /**
     * Copies the nested server objects into the flat columns; a missing object keeps its columns.
     */
    public void updateDbValue() {
        if (vip != null) {
            vipType = vip.type;
            vipLevel = vip.level;
            if (vip.label != null) {
                vipLabelPath = vip.label.path;
            }
        }
        if (officialVerify != null) {
            officialVerifyType = officialVerify.type;
        }
        if (pendant != null) {
            pendantImage = pendant.image;
        }
    }

    /** A user never stored, or stored more than 15 minutes ago, is fetched again. */
    public boolean needUpdate() {
        return updateTime == null || new Date().getTime() - updateTime.getTime() > UPDATE_TIME_INTERVAL;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public int getOfficialVerifyType() {
        return officialVerifyType;
    }

    public void setOfficialVerifyType(int officialVerifyType) {
        this.officialVerifyType = officialVerifyType;
    }

    public String getPendantImage() {
        return pendantImage;
    }

    public void setPendantImage(String pendantImage) {
        this.pendantImage = pendantImage;
    }

    public String getVipLabelPath() {
        return vipLabelPath;
    }

    public void setVipLabelPath(String vipLabelPath) {
        this.vipLabelPath = vipLabelPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(this.id);
        dest.writeString(this.nickName);
        dest.writeString(this.face);
        dest.writeInt(this.sex);
        dest.writeString(this.sign);
        dest.writeInt(this.vipLevel);
        dest.writeInt(this.level);
        dest.writeInt(this.vipType);
        // -1 stands for a null time, as in ChatMessage.
        dest.writeLong(this.updateTime != null ? this.updateTime.getTime() : -1);
        dest.writeInt(this.officialVerifyType);
        dest.writeString(this.pendantImage);
        dest.writeString(this.vipLabelPath);
    }

    protected User(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.nickName = in.readString();
        this.face = in.readString();
        this.sex = in.readInt();
        this.sign = in.readString();
        this.vipLevel = in.readInt();
        this.level = in.readInt();
        this.vipType = in.readInt();
        long time = in.readLong();
        this.updateTime = time == -1 ? null : new Date(time);
        this.officialVerifyType = in.readInt();
        this.pendantImage = in.readString();
        this.vipLabelPath = in.readString();
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
