/*
 * Maps a drama episode card from JSON: URLs, cover, titles, duration, stats, preview flag, season,
 * player info and dimension. Its methods derive display values: screen orientation, a tag label
 * and a tag style number from the season type, a URL with the cover added, and a title built from
 * the short and index titles. Labels come from string resources through the given Context.
 */
package com.bilibili.bplus.followingcard.api.entity.cardBean;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;

import java.util.List;
import java.util.Locale;

@Keep
public class NewDramaCard implements VideoRatio {

    public String url;
    @JSONField(name = "cover")
    public String cover;
    @JSONField(name = "short_title")
    public String short_title;
    @JSONField(name = "index_title")
    public String index_title;
    public long duration;
    public StatBean stat;

    public int is_preview;
    @JSONField(name = "season")
    public Season seasonInfo;
    @JSONField(name = "player_info")
    public PlayerInfo playerInfo;

    public long aid;
    @JSONField(name = "episode_id")
    public long episodeId;
    /**
     * Excluded from JSON; it is only set and read in code.
     */
    @JSONField(deserialize = false, serialize = false)
    public String playInfoString;
    @JSONField(name = "dimension")
    public Dimension dimension;

    public boolean is6MinPreview() {
        // Only the value 1 counts as a preview; 0 or a missing key give false.
        return is_preview == 1;
    }

    @Override
    public String getVideoRatioString() {
        // "heightscreen" only when height exceeds width, e.g. 1080 wide by 1920 high; equal sides
        // or a null dimension give "widescreen".
        return dimension == null ? "widescreen" : dimension.height > dimension.width ? "heightscreen" : "widescreen";
    }

    /**
     * Season types 1 to 5 each map to one string resource; any other type, or a null season,
     * returns "".
     */
    public String getTagString(Context context) {
        if (seasonInfo == null) return "";
        String tagText = "";
        switch (seasonInfo.type) {
            case 1:
                tagText = context.getString(R.string.following_drama);
                break;
            case 2:
                tagText = context.getString(R.string.following_film);
                break;
            case 3:
                tagText = context.getString(R.string.following_documentary);
                break;
            case 4:
                tagText = context.getString(R.string.following_guochuang);
                break;
            case 5:
                tagText = context.getString(R.string.following_dianshiju);
                break;
            default:
        }
        return tagText;
    }

    public int getTagType() {
        // Style 7 is the default, including when the season is null; only season type 4 switches
        // to 9.
        if (seasonInfo == null) return 7;
        int mTagType = 7;
        switch (seasonInfo.type) {
            case 4:
                mTagType = 9; //国创番剧特殊样式
                break;
            default:
        }
        return mTagType;
    }

    public String getUrl() {
        // Keeps the parsed url with its existing query and appends cover as an extra query
        // parameter.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("cover", cover);
        return builder.toString();
    }

    /**
     * A null context gives "", and an empty short_title returns index_title as is, which may be
     * null.
     */
    public String getCardTitle(Context context) {
        if (context == null) return "";
        if (TextUtils.isEmpty(short_title)) {
            return index_title;
        }
        // A digits-only short_title such as "12" is formatted through a string resource, other
        // text is used as is; the finished label is added when isFinish is above 0, then two
        // spaces and index_title, so "Pilot", 0, "A" gives "Pilot  A".
        return FollowingTextUtils.nonNullString(TextUtils.isDigitsOnly(short_title)
                ? String.format(Locale.getDefault(), context.getString(R.string.following_dijihua), short_title)
                : short_title)
                .concat(seasonInfo == null || seasonInfo.isFinish <= 0 ? "" : context.getString(R.string.drama_finished))
                .concat("  " + index_title);
    }

    @Keep
    public static class PlayerInfo {
        @JSONField(name = "dash")
        public Dash dash;
        public String url;
        public int cid;
        public int quality;
    }

    @Keep
    public static class StatBean {
        public long play;
        public long reply;
        public long danmaku;
    }

    @Keep
    public static class Dash {
        /**
         * Holds the video entries under the "video" key of the dash object.
         */
        public @JSONField(name = "video")
        List<VideoCard.Video> video;
    }

    @Keep
    public static class Season {
        @JSONField(name = "season_id")
        public long seasonId;
        public String title; //番剧名
        @JSONField(name = "is_finish")
        public int isFinish;   // 0:追番中。非0:已完结
        public int type;
        public String cover;
    }

    @Keep
    public static class Dimension {
        public int width;
        public int height;
        public int rotate;
    }
}
