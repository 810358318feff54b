/*
 * Holds one offline drama (its id, title and video list), mapped to JSON keys for fastjson and
 * flattened to a Parcel so it can travel in a Bundle. The Parcel constructor reads the fields in
 * the same order that writeToParcel writes them.
 */
package tv.danmaku.bili.ui.offline.drama;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class DramaInfo implements Parcelable {
    @JSONField(name = "id")
    public long id;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "video_list")
    public ArrayList<DramaVideo> videoList;

    public DramaInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeTypedList(this.videoList);
    }

    private DramaInfo(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        // createTypedArrayList rebuilds each entry through DramaVideo.CREATOR, so the element type
        // must match what writeTypedList wrote.
        this.videoList = in.createTypedArrayList(DramaVideo.CREATOR);
    }

    public static final Parcelable.Creator<DramaInfo> CREATOR =
            new Creator<DramaInfo>() {
                @Override
                public DramaInfo createFromParcel(Parcel source) {
                    return new DramaInfo(source);
                }

                @Override
                public DramaInfo[] newArray(int size) {
                    return new DramaInfo[size];
                }
            };
}
