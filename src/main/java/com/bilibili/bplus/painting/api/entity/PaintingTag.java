/*
 * Tag mapped from JSON (tag, type, category, text) and passed as a Parcelable. It is also
 * Comparable, ordering tags by type with two swapped pairs, and isActivityTag treats type 2 as an
 * activity tag.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingTag implements Parcelable, Comparable<PaintingTag> {
    @JSONField(name = "tag")
    public String tag;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "category")
    public String category;
    @JSONField(name = "text")
    public String text;

    @Override
    public int describeContents() {
        return 0;
    }

    public PaintingTag() {

    }

    public PaintingTag(String tag, int type, String category, String text) {
        this.tag = tag;
        this.type = type;
        this.category = category;
        this.text = text;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: tag, type, category, text.
     */
    protected PaintingTag(Parcel in) {
        this.tag = in.readString();
        this.type = in.readInt();
        this.category = in.readString();
        this.text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.tag);
        dest.writeInt(this.type);
        dest.writeString(this.category);
        dest.writeString(this.text);
    }

    public static final Parcelable.Creator<PaintingTag> CREATOR = new Parcelable.Creator<PaintingTag>() {
        @Override
        public PaintingTag createFromParcel(Parcel source) {
            return new PaintingTag(source);
        }

        @Override
        public PaintingTag[] newArray(int size) {
            return new PaintingTag[size];
        }
    };

    @Override
    public int compareTo(@NonNull PaintingTag o) {
        // Orders by ascending type, except that 2 comes before 1 and 4 comes before 3. Example:
        // sorting types [1, 2, 3, 4] gives [2, 1, 4, 3], since compare(2, 1) is -1, compare(1, 3)
        // is -2 and compare(4, 3) is -1.
        return (type == 1 && o.type == 2) ? 1 : ((type == 2 && o.type == 1) ? -1 : ((type == 3 && o.type == 4) ? 1 : ((type == 4 && o.type == 3) ? -1 : type - o.type)));
    }

    public boolean isActivityTag() {
        return type == 2;
    }
}
