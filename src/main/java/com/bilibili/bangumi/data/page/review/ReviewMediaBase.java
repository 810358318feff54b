package com.bilibili.bangumi.data.page.review;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;
import java.util.List;

/**
 * A work (season media) as the review API gives it. It travels between pages as its JSON text.
 */
@Keep
public class ReviewMediaBase implements Parcelable {

    @JSONField(name = "media_id")
    public int mediaId;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "cover")
    public String coverUrl;

    @JSONField(name = "share_url")
    public String shareUrl;

    @JSONField(name = "type")
    public int typeId;

    @JSONField(name = "type_name")
    public String typeName;

    @JSONField(name = "origin_name")
    public String originName;

    @JSONField(name = "alias")
    public String aliasName;

    @JSONField(name = "areas")
    public List<Area> area;

    @JSONField(name = "evaluate")
    public String evaluate;

    @JSONField(name = "actors")
    public String actors;

    @JSONField(name = "staff")
    public String staff;

    @JSONField(name = "styles")
    public List<ReviewTag> styles;

    @JSONField(name = "publish")
    public Publish publish;

    @JSONField(name = "rating")
    public Rating rating;

    @JSONField(name = "param")
    public Param param;

    @JSONField(name = "episode_index")
    public EpisodeIndex episodeIndex;

    @JSONField(name = "new_ep")
    public EpisodeIndex newEp;

    /**
     * The areas' names joined by "、", or "" when there are none.
     */
    public String getConcatArea() {
        List<String> names = new ArrayList<>();
        if (area != null) {
            for (Area a : area) {
                if (a != null && !TextUtils.isEmpty(a.name)) {
                    names.add(a.name);
                }
            }
        }
        return TextUtils.join("、", names);
    }

    /**
     * The first area's name, or null when there is none.
     */
    public String getPrimaryArea() {
        return area == null || area.isEmpty() || area.get(0) == null ? null : area.get(0).name;
    }

    public String getMainArea() {
        return getPrimaryArea();
    }

    /**
     * The style tags' names joined by " / ".
     */
    public String formatTags() {
        List<String> names = new ArrayList<>();
        if (styles != null) {
            for (ReviewTag tag : styles) {
                if (tag != null && !TextUtils.isEmpty(tag.name)) {
                    names.add(tag.name);
                }
            }
        }
        return TextUtils.join(" / ", names);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JSON.toJSONString(this));
    }

    public static final Creator<ReviewMediaBase> CREATOR = new Creator<ReviewMediaBase>() {
        @Override
        public ReviewMediaBase createFromParcel(Parcel source) {
            return JSON.parseObject(source.readString(), ReviewMediaBase.class);
        }

        @Override
        public ReviewMediaBase[] newArray(int size) {
            return new ReviewMediaBase[size];
        }
    };

    @Keep
    public static class Area {
        @JSONField(name = "name")
        public String name;
    }

    @Keep
    public static class ReviewTag {
        @JSONField(name = "name")
        public String name;
    }

    @Keep
    public static class Publish {
        @JSONField(name = "pub_date_show")
        public String pubDateShow;

        @JSONField(name = "is_finish")
        public boolean isFinish;

        @JSONField(name = "is_started")
        public boolean isStart;

        @JSONField(name = "total_ep")
        public int totalEps;

        @JSONField(name = "weekday")
        public int weekday;

        @JSONField(name = "time_length")
        public int timeLength;
    }

    @Keep
    public static class Rating {
        @JSONField(name = "score")
        public float mediaScore;

        @JSONField(name = "count")
        public int voterCount;
    }

    @Keep
    public static class Param {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "url")
        public String url;
    }

    @Keep
    public static class EpisodeIndex {
        @JSONField(name = "index_show")
        public String indexDesc;

        @JSONField(name = "play_index_show")
        public String playIndexDesc;
    }
}
