/*
 * Binds one entry with title, cover, link fields, counters, two timestamps and an optional badge
 * list, and lets it pass through a Parcel. The protected Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. Adding or reordering a field means changing both
 * methods, or every later field is read from the wrong position.
 */
package tv.danmaku.bili.ui.author.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BiliSpaceUgcSeason implements Parcelable {

    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "param")
    public String param;
    @JSONField(name = "uri")
    public String uri;
    @JSONField(name = "goto")
    public String gotoType;
    @JSONField(name = "play")
    public int play;
    @JSONField(name = "danmaku")
    public String danmaku;
    /**
     * Unlike play, danmaku and count are kept as strings and go through writeString/readString, so
     * a type change here must change those calls too.
     */
    @JSONField(name = "count")
    public String count;
    @JSONField(name = "ctime")
    public long cTime;
    @JSONField(name = "mtime")
    public long mTime;

    /**
     * May be absent in the JSON and stay null; the typed-list calls below carry a null list
     * through a Parcel and back as null.
     */
    @JSONField(name = "badges")
    @Nullable
    public List<Badge> badges;


    /**
     * Public no-argument constructor, kept because the Parcel constructor replaces the implicit
     * default one.
     */
    public BiliSpaceUgcSeason() {
    }

    protected BiliSpaceUgcSeason(Parcel in) {
        this.title = in.readString();
        this.cover = in.readString();
        this.param = in.readString();
        this.uri = in.readString();
        this.gotoType = in.readString();
        this.play = in.readInt();
        this.danmaku = in.readString();
        this.count = in.readString();
        this.cTime = in.readLong();
        this.mTime = in.readLong();
        // The Badge.CREATOR used here must match how each Badge wrote itself inside
        // writeTypedList.
        this.badges = in.createTypedArrayList(Badge.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.cover);
        dest.writeString(this.param);
        dest.writeString(this.uri);
        dest.writeString(this.gotoType);
        dest.writeInt(this.play);
        dest.writeString(this.danmaku);
        dest.writeString(this.count);
        dest.writeLong(this.cTime);
        dest.writeLong(this.mTime);
        dest.writeTypedList(this.badges);
    }

    /**
     * Android looks up this static CREATOR field to rebuild the type from a Parcel, including
     * elements of typed lists.
     */
    public static final Parcelable.Creator<BiliSpaceUgcSeason> CREATOR = new Parcelable.Creator<BiliSpaceUgcSeason>() {
        @Override
        public BiliSpaceUgcSeason createFromParcel(Parcel source) {
            return new BiliSpaceUgcSeason(source);
        }

        @Override
        public BiliSpaceUgcSeason[] newArray(int size) {
            return new BiliSpaceUgcSeason[size];
        }
    };
}
