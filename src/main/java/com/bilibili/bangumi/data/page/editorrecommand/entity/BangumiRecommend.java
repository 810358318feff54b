/*
 * Holds one recommendation entry parsed from JSON and lets it pass between Android components as a
 * Parcelable. JSON annotations map the is_new and is_auto keys onto camelCase booleans. CREATOR
 * rebuilds an instance through the Parcel constructor, which must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.bilibili.bangumi.data.page.editorrecommand.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class BangumiRecommend implements Parcelable {

    public int id;
    public long cursor;
    public String cover;
    public String link;
    public String title;
    @JSONField(name = "is_new")
    public boolean isNew;
    public String desc;
    @JSONField(name = "is_auto")
    public boolean isAuto;
    public String wid;

    public BangumiRecommend() {
    }

    /**
     * Mirrors writeToParcel's field order. Changing the order on only one side makes every later
     * read take the wrong value.
     */
    protected BangumiRecommend(Parcel in) {
        id = in.readInt();
        cursor = in.readLong();
        cover = in.readString();
        link = in.readString();
        title = in.readString();
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        isNew = in.readByte() != 0;
        desc = in.readString();
        isAuto = in.readByte() != 0;
        wid = in.readString();
    }

    public static final Creator<BangumiRecommend> CREATOR = new Creator<BangumiRecommend>() {
        @Override
        public BangumiRecommend createFromParcel(Parcel in) {
            return new BangumiRecommend(in);
        }

        @Override
        public BangumiRecommend[] newArray(int size) {
            return new BangumiRecommend[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(cursor);
        dest.writeString(cover);
        dest.writeString(link);
        dest.writeString(title);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(desc);
        dest.writeByte((byte) (isAuto ? 1 : 0));
        dest.writeString(wid);
    }
}
