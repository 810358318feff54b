/*
 * Holds one page's details, including its title, intro, duration, link, page number, source and a
 * list of Meta entries, and passes them between Android components as a Parcelable. The parcel
 * constructor and writeToParcel handle the eight fields in one fixed order, ending with the metas
 * list, which is rebuilt through Meta.CREATOR.
 */
package com.bilibili.multitypeplayer.domain.playpage.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.bilibili.multitypeplayer.api.Meta;

import java.util.Collections;
import java.util.List;

@Keep
public class PageExtra implements Parcelable {
    public long id;
    public String title;
    /**
     * Description.
     */
    public String intro;
    public int duration;
    public String link;
    /**
     * Page number.
     */
    public int page;
    public String from;
    /**
     * Starts as an empty list, so code reading an instance built by the no-argument constructor
     * can iterate without a null check.
     */
    public List<Meta> metas = Collections.emptyList();

    public PageExtra() {
    }

    /**
     * Must mirror writeToParcel field for field; a mismatch shifts every later read.
     */
    protected PageExtra(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.intro = in.readString();
        this.duration = in.readInt();
        this.link = in.readString();
        this.page = in.readInt();
        this.from = in.readString();
        this.metas = in.createTypedArrayList(Meta.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.intro);
        dest.writeInt(this.duration);
        dest.writeString(this.link);
        dest.writeInt(this.page);
        dest.writeString(this.from);
        dest.writeTypedList(this.metas);
    }

    public static final Creator<PageExtra> CREATOR = new Creator<PageExtra>() {
        @Override
        public PageExtra createFromParcel(Parcel source) {
            return new PageExtra(source);
        }

        @Override
        public PageExtra[] newArray(int size) {
            return new PageExtra[size];
        }
    };
}
