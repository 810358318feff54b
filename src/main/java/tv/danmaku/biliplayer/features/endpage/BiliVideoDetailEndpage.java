/*
 * Holds one end-page entry as plain public fields and moves it through a Parcel. The constructors
 * chain down to the full one, filling recommended, paid, sortIndex and extra with false, false, 0
 * and null when not given; url and position are set by no constructor. writeToParcel and the
 * Parcel constructor must handle the fields in the same order. getTrackId reads the trackid query
 * parameter from url.
 */
package tv.danmaku.biliplayer.features.endpage;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class BiliVideoDetailEndpage implements Parcelable {
    public String label;
    public String name;
    public String message;
    public String avatar;
    public long duration;
    public boolean enabled;
    public boolean visible;
    public boolean finished;
    public boolean locked;
    public boolean recommended;

    public String url;

    public String extra;
    public int position;
    public boolean paid;
    public int sortIndex;

    /**
     * recommended defaults to false.
     */
    public BiliVideoDetailEndpage(String label,
                                  String name,
                                  String message,
                                  String avatar,
                                  long duration,
                                  boolean enabled,
                                  boolean visible,
                                  boolean finished,
                                  boolean locked) {
        this(label, name, message, avatar, duration, enabled, visible, finished, locked, false);
    }

    public BiliVideoDetailEndpage(String label,
                                  String name,
                                  String message,
                                  String avatar,
                                  long duration,
                                  boolean enabled,
                                  boolean visible,
                                  boolean finished,
                                  boolean locked,
                                  boolean recommended) {
        // paid defaults to false, sortIndex to 0 and extra to null.
        this(label, name, message, avatar, duration, enabled, visible, finished, locked, recommended,
                false, 0, null);
    }

    public BiliVideoDetailEndpage(String label,
                                  String name,
                                  String message,
                                  String avatar,
                                  long duration,
                                  boolean enabled,
                                  boolean visible,
                                  boolean finished,
                                  boolean locked,
                                  boolean recommended,
                                  boolean paid,
                                  int sortIndex,
                                  String extra) {
        // url and position keep their defaults, null and 0, until set directly.
        this.duration = duration;
        this.label = label;
        this.name = name;
        this.message = message;
        this.avatar = avatar;
        this.enabled = enabled;
        this.visible = visible;
        this.finished = finished;
        this.locked = locked;
        this.recommended = recommended;
        this.paid = paid;
        this.sortIndex = sortIndex;
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads in exactly this order; moving or adding a field on one side
        // only shifts every later value. The tail order is sortIndex, extra, then position.
        dest.writeString(this.label);
        dest.writeString(this.name);
        dest.writeString(this.message);
        dest.writeString(this.avatar);
        dest.writeLong(this.duration);
        // Each boolean is written as one byte, 1 or 0, and read back as true for any non-zero
        // byte.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.recommended ? (byte) 1 : (byte) 0);
        dest.writeByte(this.paid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.sortIndex);
        dest.writeString(this.extra);
        // url is not written, so a copy read from a Parcel has a null url and its getTrackId
        // returns the empty string.
        dest.writeInt(this.position);
    }

    /**
     * Used by CREATOR to rebuild an entry from a Parcel.
     */
    protected BiliVideoDetailEndpage(Parcel in) {
        this.label = in.readString();
        this.name = in.readString();
        this.message = in.readString();
        this.avatar = in.readString();
        this.duration = in.readLong();
        this.enabled = in.readByte() != 0;
        this.visible = in.readByte() != 0;
        this.finished = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.recommended = in.readByte() != 0;
        this.paid = in.readByte() != 0;
        this.sortIndex = in.readInt();
        this.extra = in.readString();
        this.position = in.readInt();
    }

    /**
     * Parcelable looks up this static field to create entries and arrays of them.
     */
    public static final Creator<BiliVideoDetailEndpage> CREATOR = new Creator<BiliVideoDetailEndpage>() {
        @Override
        public BiliVideoDetailEndpage createFromParcel(Parcel source) {
            return new BiliVideoDetailEndpage(source);
        }

        @Override
        public BiliVideoDetailEndpage[] newArray(int size) {
            return new BiliVideoDetailEndpage[size];
        }
    };

    /**
     * An empty or null url returns the empty string, as does any exception from parsing or lookup,
     * such as getQueryParameter on a URI with no hierarchical part. A url whose query holds
     * trackid=abc gives "abc"; a url with a query but no trackid gives null, since
     * getQueryParameter returns null for a missing key.
     */
    public String getTrackId() {
        String trackId = "";
        try {
            trackId = !TextUtils.isEmpty(url) ? Uri.parse(url).getQueryParameter("trackid") : "";
        } catch (Exception e) {
        }
        return trackId;
    }
}
