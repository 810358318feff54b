package com.bilibili.studio.videoeditor.bgm;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A background music track as the music lists and search return it. The editor hands it between
 * screens as a Parcelable (key_bgm_instance); startTime is where its playback starts, in ms.
 * bgmType is set locally (1: a favourite, 2: a listened "system" track), not read from the reply.
 */
public class Bgm implements Parcelable, Cloneable {
    public long id;
    public long sid;
    public String name;
    public String playurl;
    public long startTime;
    public String[] tags;
    /** 1 when the viewer has made it a favourite. */
    public int fav;
    public List<BgmPointEntry> timeline;
    public String cover;
    /** Length in seconds. */
    public long duration;
    public String musicians;
    /** 1 for a track of a commercial cooperation, whose page is cooperate_url. */
    public int cooperate;
    public String cooperate_url;
    /** Where the track is best started, in microseconds. */
    public long recommend_point;
    private int bgmType;

    public Bgm() {
    }

    public Bgm(long sid, String name, String playurl) {
        this.sid = sid;
        this.name = name;
        this.playurl = playurl;
    }

    protected Bgm(Parcel in) {
        id = in.readLong();
        sid = in.readLong();
        name = in.readString();
        playurl = in.readString();
        startTime = in.readLong();
        tags = in.createStringArray();
        fav = in.readInt();
        bgmType = in.readInt();
        cover = in.readString();
        duration = in.readLong();
        musicians = in.readString();
        cooperate = in.readInt();
        cooperate_url = in.readString();
        recommend_point = in.readLong();
        int points = in.readInt();
        if (points >= 0) {
            timeline = new ArrayList<>(points);
            for (int i = 0; i < points; i++) {
                BgmPointEntry entry = new BgmPointEntry();
                entry.point = in.readLong();
                entry.comment = in.readString();
                timeline.add(entry);
            }
        }
    }

    public int getBgmType() {
        return bgmType;
    }

    public void setBgmType(int bgmType) {
        this.bgmType = bgmType;
    }

    @Override
    public Bgm clone() {
        try {
            return (Bgm) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(sid);
        dest.writeString(name);
        dest.writeString(playurl);
        dest.writeLong(startTime);
        dest.writeStringArray(tags);
        dest.writeInt(fav);
        dest.writeInt(bgmType);
        dest.writeString(cover);
        dest.writeLong(duration);
        dest.writeString(musicians);
        dest.writeInt(cooperate);
        dest.writeString(cooperate_url);
        dest.writeLong(recommend_point);
        dest.writeInt(timeline == null ? -1 : timeline.size());
        if (timeline != null) {
            for (BgmPointEntry entry : timeline) {
                dest.writeLong(entry.point);
                dest.writeString(entry.comment);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Bgm> CREATOR = new Creator<Bgm>() {
        @Override
        public Bgm createFromParcel(Parcel in) {
            return new Bgm(in);
        }

        @Override
        public Bgm[] newArray(int size) {
            return new Bgm[size];
        }
    };
}
