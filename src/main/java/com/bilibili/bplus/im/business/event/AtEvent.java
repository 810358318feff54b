package com.bilibili.bplus.im.business.event;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mention of a group member in the input (a long press on a sender's name): the conversation
 * screen's context hash, the member's name and uid; a draft keeps its mentions.
 */
public class AtEvent implements Parcelable {
    public final int contextHash;
    public final String name;
    public final long uid;

    public AtEvent(int contextHash, String name, long uid) {
        this.contextHash = contextHash;
        this.name = name;
        this.uid = uid;
    }

    protected AtEvent(Parcel in) {
        this.contextHash = in.readInt();
        this.name = in.readString();
        this.uid = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(contextHash);
        dest.writeString(name);
        dest.writeLong(uid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AtEvent> CREATOR = new Creator<AtEvent>() {
        @Override
        public AtEvent createFromParcel(Parcel source) {
            return new AtEvent(source);
        }

        @Override
        public AtEvent[] newArray(int size) {
            return new AtEvent[size];
        }
    };
}
