package com.bilibili.pegasus.api.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.util.List;

/**
 * A converge card handed to the converge page ("convergeData", as a parcel or as the card's JSON):
 * its title, cover and link, and the videos, lives and articles it gathers.
 */
@Keep
public class IndexConvergeItem implements Parcelable {
    public String title;
    public String cover;
    public String uri;
    public String param;
    public String trackId;
    public String cardId;
    public long channelId;
    public List<ConvergeVideo> list;

    public IndexConvergeItem() {
    }

    protected IndexConvergeItem(Parcel in) {
        title = in.readString();
        cover = in.readString();
        uri = in.readString();
        param = in.readString();
        trackId = in.readString();
        cardId = in.readString();
        channelId = in.readLong();
        list = in.createTypedArrayList(ConvergeVideo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(uri);
        dest.writeString(param);
        dest.writeString(trackId);
        dest.writeString(cardId);
        dest.writeLong(channelId);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IndexConvergeItem> CREATOR = new Creator<IndexConvergeItem>() {
        @Override
        public IndexConvergeItem createFromParcel(Parcel in) {
            return new IndexConvergeItem(in);
        }

        @Override
        public IndexConvergeItem[] newArray(int size) {
            return new IndexConvergeItem[size];
        }
    };

    /** One item of the card: goTo is av, live or article; param is its id. */
    @Keep
    public static class ConvergeVideo implements Parcelable {
        public String title;
        public String cover;
        public String uri;
        public String param;
        public String goTo;
        public String badge;
        public int play;
        public int danmaku;
        public int reply;
        public int online;
        public long duration;

        public ConvergeVideo() {
        }

        protected ConvergeVideo(Parcel in) {
            title = in.readString();
            cover = in.readString();
            uri = in.readString();
            param = in.readString();
            goTo = in.readString();
            badge = in.readString();
            play = in.readInt();
            danmaku = in.readInt();
            reply = in.readInt();
            online = in.readInt();
            duration = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(cover);
            dest.writeString(uri);
            dest.writeString(param);
            dest.writeString(goTo);
            dest.writeString(badge);
            dest.writeInt(play);
            dest.writeInt(danmaku);
            dest.writeInt(reply);
            dest.writeInt(online);
            dest.writeLong(duration);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ConvergeVideo> CREATOR = new Creator<ConvergeVideo>() {
            @Override
            public ConvergeVideo createFromParcel(Parcel in) {
                return new ConvergeVideo(in);
            }

            @Override
            public ConvergeVideo[] newArray(int size) {
                return new ConvergeVideo[size];
            }
        };
    }
}
