package com.bilibili.app.history.storage.column;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.bilibili.playerdb.basic.IPlayerDBData;

import java.util.List;

/**
 * Serialized by fastjson from the public fields. Parceled in the order columnId, itemIds, title, url, updateTime, not in
 * declaration order.
 */
public class ColumnDBData implements IPlayerDBData {
    // field names are the keys of the stored fastjson form
    public long columnId;
    public List<String> itemIds;
    public long updateTime;
    public String title;
    public String url;

    public ColumnDBData() {
    }

    @Override
    public void fromJson(String jsonStr) throws JSONException {
        // fastjson builds a new instance, so its fields are copied into this one.
        ColumnDBData data = JSON.parseObject(jsonStr, ColumnDBData.class);
        columnId = data.columnId;
        itemIds = data.itemIds;
        title = data.title;
        url = data.url;
        updateTime = data.updateTime;
    }

    @Override
    public String toJson() throws JSONException {
        return JSON.toJSONString(this);
    }

    @Override
    public String toExtraJson() throws JSONException {
        // This type keeps no extra payload.
        return null;
    }

    @Override
    public void fromExtraJson(@Nullable String jsonStr) throws JSONException {

    }

    /**
     * Must mirror writeToParcel's order: columnId, itemIds, title, url, updateTime. Moving updateTime to match its declaration would
     * misread every parcel already written.
     */
    public ColumnDBData(Parcel in) {
        columnId = in.readLong();
        // b is read back as an ArrayList, whatever List type was written.
        itemIds = in.readArrayList(String.class.getClassLoader());
        title = in.readString();
        url = in.readString();
        updateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(columnId);
        dest.writeList(itemIds);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeLong(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ColumnDBData> CREATOR = new Parcelable.Creator<ColumnDBData>() {
        @Override
        public ColumnDBData createFromParcel(Parcel in) {
            return new ColumnDBData(in);
        }

        @Override
        public ColumnDBData[] newArray(int size) {
            return new ColumnDBData[size];
        }
    };
}
