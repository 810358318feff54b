/*
 * Holds one entry tile on the creator home; it is bound from JSON and can be passed as a
 * Parcelable. writeToParcel and the Parcel constructor share one fixed order, icon, title,
 * positionId, url, isNew, more, subtitle, mtime, weaksubtitle, which differs from the order the
 * fields are declared in. The weak-subtitle switch is local state: setShowWeakSubtitle sets it and
 * canShowWeakSubtitle reads it.
 */
package com.bilibili.upper.api.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class Portal implements Parcelable {

    @JSONField(name = "title")
    public String title;
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "position")
    public long positionId;
    @JSONField(name = "icon")
    public String icon;
    @JSONField(name = "more")
    public long more;
    /**
     * The JSON key new is a Java keyword and cannot be a field name, so it is mapped onto isNew.
     */
    @JSONField(name = "new")
    public long isNew;

    @JSONField(name = "subtitle")
    public String subtitle;

    /**
     * 一个类型portal每个界面首次出现的时间，unix-timestamp
     */
    @JSONField(name = "mtime")
    public long mtime;

    @JSONField(name = "weaksubtitle")
    public String weaksubtitle;

    /**
     * This flag is not written to the parcel, so an instance rebuilt from a Parcel reports false
     * until setShowWeakSubtitle is called again.
     */
    private boolean mShowWeakSubtitle = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor must read in exactly this order; subtitle, mtime and weaksubtitle
        // come last on both sides.
        dest.writeString(this.icon);
        dest.writeString(this.title);
        dest.writeLong(this.positionId);
        dest.writeString(this.url);
        dest.writeLong(this.isNew);
        dest.writeLong(this.more);

        dest.writeString(this.subtitle);
        dest.writeLong(this.mtime);
        dest.writeString(this.weaksubtitle);
    }

    public Portal() {

    }

    protected Portal(Parcel in) {
        this.icon = in.readString();
        this.title = in.readString();
        this.positionId = in.readLong();
        this.url = in.readString();
        this.isNew = in.readLong();
        this.more = in.readLong();

        this.subtitle = in.readString();
        this.mtime = in.readLong();
        this.weaksubtitle = in.readString();
    }

    public static final Creator<Portal> CREATOR = new Creator<Portal>() {
        public Portal readEntity(Parcel source) {
            return new Portal(source);
        }

        @Override
        public Portal createFromParcel(Parcel source) {
            return readEntity(source);
        }

        @Override
        public Portal[] newArray(int size) {
            return createArray(size);
        }

        public Portal[] createArray(int size) {
            return new Portal[size];
        }
    };

    public void setShowWeakSubtitle(boolean showWeakSubtitle) {
        this.mShowWeakSubtitle = showWeakSubtitle;
    }

    public boolean canShowWeakSubtitle() {
        return mShowWeakSubtitle;
    }

    /**
     * Builds a tile locally: the int positionId and moreCount widen to long, while isNew,
     * subtitle, mtime and weaksubtitle stay 0 or null. For example, new Portal(icon, title, 3,
     * url, 2) gives positionId 3, more 2 and isNew 0.
     */
    public Portal(String iconUrl, String title, int positionId, String jumpUrl, int moreCount) {
        this.icon = iconUrl;
        this.title = title;
        this.positionId = positionId;
        this.url = jumpUrl;
        this.more = moreCount;
    }
}
