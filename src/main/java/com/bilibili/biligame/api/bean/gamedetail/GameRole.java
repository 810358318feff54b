package com.bilibili.biligame.api.bean.gamedetail;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * A character of a game: picture, name, voice actor (cv), introduction and voice sample; expanded,
 * position and duration are the role page's own state of the introduction and the sample. The
 * role page gets its roles in its arguments (a Parcelable list).
 */
@Keep
public class GameRole implements Parcelable {
    public String name;
    public String image;
    public String cv;
    public String introduce;
    public String audio;
    public int duration;
    public transient int position;
    public transient boolean expanded;

    public GameRole() {
    }

    protected GameRole(Parcel in) {
        name = in.readString();
        image = in.readString();
        cv = in.readString();
        introduce = in.readString();
        audio = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(image);
        dest.writeString(cv);
        dest.writeString(introduce);
        dest.writeString(audio);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GameRole> CREATOR = new Creator<GameRole>() {
        @Override
        public GameRole createFromParcel(Parcel in) {
            return new GameRole(in);
        }

        @Override
        public GameRole[] newArray(int size) {
            return new GameRole[size];
        }
    };
}
