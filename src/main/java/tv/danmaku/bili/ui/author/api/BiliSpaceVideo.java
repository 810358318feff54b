package tv.danmaku.bili.ui.author.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A video of a space list (submitted, coined or liked videos): param is its av id, state false
 * marks a video that can no longer be played; duration is in seconds, ctime in seconds.
 */
@Keep
public class BiliSpaceVideo implements Parcelable {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "param")
    public String param;
    @JSONField(name = "uri")
    public String uri;
    @JSONField(name = "play")
    public int play;
    @JSONField(name = "danmaku")
    public int danmaku;
    @JSONField(name = "duration")
    public int duration;
    @JSONField(name = "ctime")
    public long ctime;
    @JSONField(name = "state")
    public boolean state = true;
    @JSONField(name = "badges")
    @Nullable
    public List<Badge> badges;

    public BiliSpaceVideo() {
    }

    protected BiliSpaceVideo(Parcel in) {
        this.title = in.readString();
        this.cover = in.readString();
        this.param = in.readString();
        this.uri = in.readString();
        this.play = in.readInt();
        this.danmaku = in.readInt();
        this.duration = in.readInt();
        this.ctime = in.readLong();
        this.state = in.readByte() != 0;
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
        dest.writeInt(this.play);
        dest.writeInt(this.danmaku);
        dest.writeInt(this.duration);
        dest.writeLong(this.ctime);
        dest.writeByte(this.state ? (byte) 1 : (byte) 0);
        dest.writeTypedList(this.badges);
    }

    public static final Creator<BiliSpaceVideo> CREATOR = new Creator<BiliSpaceVideo>() {
        @Override
        public BiliSpaceVideo createFromParcel(Parcel source) {
            return new BiliSpaceVideo(source);
        }

        @Override
        public BiliSpaceVideo[] newArray(int size) {
            return new BiliSpaceVideo[size];
        }
    };
}
