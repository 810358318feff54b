/*
 * Describes one reason a chat can be reported for, filled from JSON and passed between Android
 * components as a Parcelable. The constructor reads the parcel back field by field.
 */
package com.bilibili.bplus.privateletter.msg.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BiliChatReportType implements Parcelable {
    @JSONField(name = "reason")
    public String reason;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "moral")
    public double moral;
    @JSONField(name = "deleted")
    public boolean deleted;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, type, name, moral, deleted, reason must match the read order in the
        // Parcel constructor exactly, or fields shift into the wrong slots.
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeDouble(this.moral);
        // A parcel has no boolean slot here, so true travels as byte 1 and false as 0; any
        // non-zero byte reads back as true.
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.reason);
    }

    public BiliChatReportType() {
    }

    protected BiliChatReportType(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.moral = in.readDouble();
        this.deleted = in.readByte() != 0;
        this.reason = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a parcel.
     */
    public static final Creator<BiliChatReportType> CREATOR = new Creator<BiliChatReportType>() {
        @Override
        public BiliChatReportType createFromParcel(Parcel source) {
            return new BiliChatReportType(source);
        }

        @Override
        public BiliChatReportType[] newArray(int size) {
            return new BiliChatReportType[size];
        }
    };
}
