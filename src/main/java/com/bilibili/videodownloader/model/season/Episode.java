/*
 * Describes one episode with its av id, page, danmaku count, cover, episode id, index labels,
 * source, season type and display size. It converts to and from JSON, to and from a Parcel, and
 * copies through clone. Unlike every other key, "episode_id" is required by fromJson.
 */
package com.bilibili.videodownloader.model.season;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.bilibili.videodownloader.utils.JsonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class Episode implements Parcelable, JsonModel, Cloneable {
    public long avId;
    public int page;
    @Nullable
    public Long danmakuCount;
    @Nullable
    public String cover;
    public long episodeId;
    @Nullable
    public String index;

    @Nullable
    public String indexTitle;

    @Nullable
    public String from;

    public int width;
    public int height;
    public int rotate;

    public int seasonType;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Delegates to the full constructor with width, height and rotate all set to 0.
     */
    public Episode(long avId, String cover, Long danmakuCount, long episodeId, String index, int page, String indexTitle, @Nullable String from, int seasonType) {
        this(avId, cover, danmakuCount, episodeId, index, page, indexTitle, from, seasonType, 0, 0, 0);
    }

    public Episode(long avId, String cover, Long danmakuCount, long episodeId, String index, int page, String indexTitle, @Nullable String from, int seasonType, int width, int height, int rotate) {
        this.avId = avId;
        this.cover = cover;
        this.danmakuCount = danmakuCount;
        this.episodeId = episodeId;
        this.index = index;
        this.page = page;
        this.indexTitle = indexTitle;
        this.from = from;
        this.seasonType = seasonType;
        this.width = width;
        this.height = height;
        this.rotate = rotate;
    }

    @Override
    public void fromJson(JSONObject json) throws JSONException {
        // Null input leaves every field unchanged.
        if (json == null) {
            return;
        }

        avId = json.optLong("av_id");
        page = json.optInt("page");
        // optLong returns a primitive that is then boxed, so after fromJson danmakuCount is never
        // null, and a missing key gives 0.
        danmakuCount = json.optLong("danmaku");
        cover = json.optString("cover");
        // getLong throws JSONException when "episode_id" is absent or not numeric. The fields
        // assigned above are already overwritten by then, so a failed call leaves the object
        // partly updated.
        episodeId = json.getLong("episode_id");
        index = json.optString("index");
        indexTitle = json.optString("index_title");
        from = json.optString("from");
        // A missing season_type reads as -1, while the other missing ints read as 0.
        seasonType = json.optInt("season_type",-1);
        width = json.optInt("width");
        height = json.optInt("height");
        rotate = json.optInt("rotate");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // A null danmakuCount or a null string drops its key, because put with null removes the
        // mapping.
        return new JSONObject().put("av_id", avId)
                .put("page", page)
                .put("danmaku", danmakuCount)
                .put("cover", cover)
                .put("episode_id", episodeId)
                .put("index", index)
                .put("index_title", indexTitle)
                .put("from", from)
                .put("season_type", seasonType)
                .put("width", width)
                .put("height", height)
                .put("rotate", rotate);
    }

    /**
     * Object.clone shares the String and Long references rather than duplicating them, and clone
     * delegates here.
     */
    public Episode copy() throws CloneNotSupportedException {

        return (Episode) super.clone();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.avId);
        dest.writeInt(this.page);
        // A null count is written as 0 because writeLong takes a primitive, so the reader cannot
        // restore null.
        dest.writeLong(this.danmakuCount==null?0:danmakuCount);
        dest.writeString(this.cover);
        dest.writeLong(this.episodeId);
        dest.writeString(this.index);
        dest.writeString(this.indexTitle);
        dest.writeString(this.from);
        dest.writeInt(this.seasonType);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.rotate);
    }

    public Episode() {
    }

    /**
     * Reads in the same order as writeToParcel. danmakuCount is boxed from the long that was read,
     * so it is never null afterwards.
     */
    protected Episode(Parcel in) {
        this.avId = in.readLong();
        this.page = in.readInt();
        this.danmakuCount = in.readLong();
        this.cover = in.readString();
        this.episodeId = in.readLong();
        this.index = in.readString();
        this.indexTitle = in.readString();
        this.from = in.readString();
        this.seasonType= in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.rotate = in.readInt();
    }

    public static final Parcelable.Creator<Episode> CREATOR = new Parcelable.Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel source) {
            return new Episode(source);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
