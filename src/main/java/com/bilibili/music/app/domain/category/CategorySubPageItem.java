/*
 * Leaf category entry with an id and title, parsed by fastjson and carried across Android
 * components as a Parcelable.
 */
package com.bilibili.music.app.domain.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class CategorySubPageItem implements Parcelable {

    public static final Parcelable.Creator<CategorySubPageItem> CREATOR = new Parcelable.Creator<CategorySubPageItem>() {
        @Override
        public CategorySubPageItem createFromParcel(Parcel source) {
            return new CategorySubPageItem(source);
        }

        @Override
        public CategorySubPageItem[] newArray(int size) {
            return new CategorySubPageItem[size];
        }
    };

    /**
     * Stays -1 when the JSON has no cateId.
     */
    @JSONField(name = "cateId")
    public int id = -1;
    @JSONField(name = "cateTitle")
    public String title;


    public CategorySubPageItem() {
    }

    /**
     * Must read id then title, matching the write order in writeToParcel; the two sequences of
     * fields change together.
     */
    protected CategorySubPageItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
    }
}
