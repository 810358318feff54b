/*
 * Binds a JSON item array of BiliSpaceVideo entries with the inherited count, and lets the object
 * travel in a Parcel. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, the video list first and then count.
 */
package tv.danmaku.bili.ui.author.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliSpaceArchiveVideo extends BiliSpaceItemCount implements Parcelable {


    @JSONField(name = "item")
    public List<BiliSpaceVideo> videos;

    /**
     * True when the list is absent or has no entries, so callers need not null-check videos first.
     */
    public boolean isEmpty() {
        return videos == null || videos.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList writes a null list as a marker that createTypedArrayList reads back as
        // null, so a missing list survives the round trip.
        dest.writeTypedList(this.videos);
        dest.writeInt(this.count);
    }

    /**
     * Public no-argument constructor, required because declaring the Parcel constructor removes
     * the implicit default one.
     */
    public BiliSpaceArchiveVideo() {
    }

    protected BiliSpaceArchiveVideo(Parcel in) {
        this.videos = in.createTypedArrayList(BiliSpaceVideo.CREATOR);
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<BiliSpaceArchiveVideo> CREATOR = new Parcelable.Creator<BiliSpaceArchiveVideo>() {
        @Override
        public BiliSpaceArchiveVideo createFromParcel(Parcel source) {
            return new BiliSpaceArchiveVideo(source);
        }

        @Override
        public BiliSpaceArchiveVideo[] newArray(int size) {
            return new BiliSpaceArchiveVideo[size];
        }
    };
}
