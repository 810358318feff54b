/*
 * Carries a change notification as an int type code plus a raw JSON content string, which
 * parseContentModel decodes with fastjson into whatever class the caller passes. It is Parcelable,
 * and type and content are written and read in the same order, so instances can be placed in
 * Android Parcels.
 */
package com.bilibili.bplus.im.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;

public class DataChangeNotify implements Parcelable {
    public static final int TYPE_GROUP_MEMBER_CHANGED = 101;
    public static final int TYPE_GROUP_STATUS_CHANGED = 102;
    public static final int TYPE_GROUP_DYNAMIC_CHANGED = 103;
    public static final int TYPE_GROUP_LIST_CHANGED = 104;
    public static final int TYPE_MY_FOLLOW_CHANGED = 108;
    public static final int TYPE_NEW_REPLY_RECIEVED = 109;
    /**
     * Codes are not contiguous: 105 to 107 have no constant here, and each V2 code is a value
     * separate from its original, so compare type against exact constants.
     */
    public static final int TYPE_NEW_REPLY_RECIEVED_V2 = 113;
    public static final int TYPE_NEW_AT_RECEIVED = 110;
    public static final int TYPE_NEW_AT_RECEIVED_V2 = 114;
    public static final int TYPE_NEW_PRAISE_RECEIVED = 111;
    public static final int TYPE_NEW_PRAISE_RECEIVED_V2 = 115;
    public static final int TYPE_NEW_UP_ASSISTANT = 112;

    public int type;
    public String content;

    /**
     * Parses content again on every call with no caching; the caller picks the class, and nothing
     * here checks it against type.
     */
    public <T> T parseContentModel(Class<T> clazz) {
        return JSON.parseObject(content, clazz);
    }

    public DataChangeNotify() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.content);
    }

    protected DataChangeNotify(Parcel in) {
        this.type = in.readInt();
        this.content = in.readString();
    }

    public static final Parcelable.Creator<DataChangeNotify> CREATOR = new Parcelable.Creator<DataChangeNotify>() {
        @Override
        public DataChangeNotify createFromParcel(Parcel source) {
            return new DataChangeNotify(source);
        }

        @Override
        public DataChangeNotify[] newArray(int size) {
            return new DataChangeNotify[size];
        }
    };
}
