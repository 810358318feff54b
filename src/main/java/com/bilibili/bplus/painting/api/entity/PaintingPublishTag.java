/*
 * Tag attached to a publish request, carried both as JSON (keys type and name) and as a
 * Parcelable. Its type is what PaintingPublish.containOriginTag checks for the value 4.
 */
package com.bilibili.bplus.painting.api.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class PaintingPublishTag implements Parcelable {

    @JSONField(name = "type")
    private int tagType = 3;

    @JSONField(name = "name")
    private String tagName;

    public PaintingPublishTag() {
    }

    public String getTagName() {
        // Never returns null; a missing name comes back as an empty string.
        return tagName != null ? tagName : "";
    }

    public int getTagType() {
        return tagType;
    }

    public void setTagName(String tag) {
        this.tagName = tag;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the name and then the type, and the Parcel constructor reads them in the same
        // order. Reordering either side alone would shift the fields.
        dest.writeString(this.tagName);
        dest.writeInt(this.tagType);
    }

    protected PaintingPublishTag(Parcel in) {
        this.tagName = in.readString();
        this.tagType = in.readInt();
    }

    public static final Parcelable.Creator<PaintingPublishTag> CREATOR =
        new Parcelable.Creator<PaintingPublishTag>() {
            @Override
            public PaintingPublishTag createFromParcel(Parcel in) {
                return new PaintingPublishTag(in);
            }

            @Override
            public PaintingPublishTag[] newArray(int size) {
                return new PaintingPublishTag[size];
            }
        };
}
