/*
 * Describes one video inside a drama, identified by avid, with a section and position used for
 * ordering; it is serialized to JSON and to a Parcel like DramaInfo. Equality and hashing use only
 * avid, which lets a bare DramaVideo(avid) match a full entry when it is removed from a list.
 */
package tv.danmaku.bili.ui.offline.drama;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

public class DramaVideo implements Parcelable {
    @JSONField(name = "avid")
    public long avid;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "section")
    public long section;
    @JSONField(name = "position")
    public int position;
    @JSONField(serialize = false, deserialize = false)
    public long localId;

    public DramaVideo() {
    }

    public DramaVideo(long avid) {
        this.avid = avid;
    }

    // Sort key: section first, then position within the section.
    public long getStartTime() {
        // For section 2 and position 15 this gives 2 * 1000 + 15 = 2015.
        return section * 1000L + position;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        DramaVideo drama = (DramaVideo) o;

        return avid == drama.avid;

    }

    @Override
    public int hashCode() {
        // Hashes the decimal string of avid; this agrees with equals, since equal avids give equal
        // strings.
        return String.valueOf(avid).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.avid);
        dest.writeString(this.title);
        dest.writeLong(this.section);
        dest.writeInt(this.position);
    }

    private DramaVideo(Parcel in) {
        this.avid = in.readLong();
        this.title = in.readString();
        this.section = in.readLong();
        this.position = in.readInt();
    }

    public static final Parcelable.Creator<DramaVideo> CREATOR =
            new Creator<DramaVideo>() {
                @Override
                public DramaVideo createFromParcel(Parcel source) {
                    return new DramaVideo(source);
                }

                @Override
                public DramaVideo[] newArray(int size) {
                    return new DramaVideo[size];
                }
            };
}
