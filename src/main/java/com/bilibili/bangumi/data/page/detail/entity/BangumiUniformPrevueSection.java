/*
 * Models one section of preview episodes whose id, title, more-title text, type and episode list
 * come from JSON. Callers set index through setIndex, and it is never read from or written to
 * JSON. The whole object, index included, is parceled field by field, and the episode list goes
 * through BangumiUniformEpisode's own CREATOR.
 */
package com.bilibili.bangumi.data.page.detail.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

@Keep
public class BangumiUniformPrevueSection implements Parcelable {

    @JSONField(name = "id")
    public long sectionId;
    public String title;
    @JSONField(name = "more")
    public String moreTitle;
    public int type;
    @JSONField(name = "episodes")
    public ArrayList<BangumiUniformEpisode> prevues;

    /**
     * Skipped by fastjson in both directions, so index stays 0 after parsing until setIndex runs;
     * it still survives Parcel round trips.
     */
    @JSONField(serialize = false, deserialize = false)
    public int index;

    public BangumiUniformPrevueSection() {
    }

    protected BangumiUniformPrevueSection(Parcel in) {
        sectionId = in.readLong();
        title = in.readString();
        moreTitle = in.readString();
        type = in.readInt();
        // A null list written by writeTypedList comes back as null, not as an empty list.
        prevues = in.createTypedArrayList(BangumiUniformEpisode.CREATOR);
        index = in.readInt();
    }

    public static final Creator<BangumiUniformPrevueSection> CREATOR = new Creator<BangumiUniformPrevueSection>() {
        @Override
        public BangumiUniformPrevueSection createFromParcel(Parcel in) {
            return new BangumiUniformPrevueSection(in);
        }

        @Override
        public BangumiUniformPrevueSection[] newArray(int size) {
            return new BangumiUniformPrevueSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sectionId);
        dest.writeString(title);
        dest.writeString(moreTitle);
        dest.writeInt(type);
        dest.writeTypedList(prevues);
        dest.writeInt(index);
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the stored list itself, so changes made through it change this section.
     */
    public List<BangumiUniformEpisode> getPrevues() {
        return prevues;
    }
}
