package com.bilibili.biligame.api.bean.gamedetail;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

/**
 * A game's detail page content: its description, screenshots, media scores, tags and latest update.
 */
@Keep
public class GameDetailContent {
    public String summary;
    public String desc;
    public String devIntroduction;
    public String bookGuideContent;
    public int mainGameBaseId;
    public String version;
    public String latestUpdate;
    public String latestUpdateTime;
    public long serverTime;
    public List<ScreenShot> screenShotList;
    public List<MediaScore> scoreList;
    public List<GameTag> tagList;

    /** A screenshot and its size. */
    @Keep
    public static class ScreenShot implements Parcelable {
        public String url;
        public String width;
        public String height;

        public ScreenShot() {
        }

        protected ScreenShot(Parcel in) {
            url = in.readString();
            width = in.readString();
            height = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(width);
            dest.writeString(height);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ScreenShot> CREATOR = new Creator<ScreenShot>() {
            @Override
            public ScreenShot createFromParcel(Parcel in) {
                return new ScreenShot(in);
            }

            @Override
            public ScreenShot[] newArray(int size) {
                return new ScreenShot[size];
            }
        };
    }

    /** A media outlet's score of the game, out of its full score. */
    @Keep
    public static class MediaScore {
        public String name;
        public String score;
        public String fullScore;
    }

    /** A tag of the game. */
    @Keep
    public static class GameTag {
        public long tagId;
        public String name;
    }
}
