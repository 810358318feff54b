/*
 * A category with its sub-pages, filled by fastjson from cateId, cateTitle and subcate, and passed
 * between Android components as a Parcelable whose CREATOR rebuilds it through the Parcel
 * constructor.
 */
package com.bilibili.music.app.domain.category;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Collections;
import java.util.List;

@Keep
public class CategorySubItem implements Parcelable {

    public static final Parcelable.Creator<CategorySubItem> CREATOR = new Parcelable.Creator<CategorySubItem>() {
        @Override
        public CategorySubItem createFromParcel(Parcel source) {
            return new CategorySubItem(source);
        }

        @Override
        public CategorySubItem[] newArray(int size) {
            return new CategorySubItem[size];
        }
    };

    @JSONField(name = "cateId")
    public int id = -1;
    @JSONField(name = "cateTitle")
    public String title;
    /**
     * Starts as an immutable empty list, so a response without subcate yields no entries rather
     * than null; the Parcel constructor replaces it with whatever list was written.
     */
    @JSONField(name = "subcate")
    public List<CategorySubPageItem> subCate = Collections.emptyList();

    public CategorySubItem() {
    }

    /**
     * Reads id, title and subCate in the same order writeToParcel writes them; a new field must go
     * at the same position in both methods.
     */
    protected CategorySubItem(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subCate = in.createTypedArrayList(CategorySubPageItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeTypedList(this.subCate);
    }
}
