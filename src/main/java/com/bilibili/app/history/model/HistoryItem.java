/*
 * Models one history entry. fastjson fills the server fields, renaming JSON keys through
 * JSONField, while date, the av/bangumi/column/live holders and selected are kept out of JSON and
 * set by other code. HistoryList.groupByDate writes date, and HistoryLiveStatusMerger reads live
 * and overwrites liveStatus and uri. tuneForCloud turns cloud seconds into milliseconds and must
 * run only once per item, since each call multiplies again. getUgcPartTitle gives a part title
 * only for multi-part videos.
 */
package com.bilibili.app.history.model;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import app.player.AppResources3;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.base.AppHolder;

import java.util.List;

@Keep
public class HistoryItem {
    public static final int DATE_TODAY = 0;
    public static final int DATE_YESTERDAY = 1;
    public static final int DATE_EARLIER = 2;

    public static final String TYPE_AV = "av";
    public static final String TYPE_COLUMN = "article";
    public static final String TYPE_PGC = "pgc";
    public static final String TYPE_LIVE = "live";

    public static final int LIVE_OFFLINE = 0;
    public static final int SINGLE_PAGE = 1;

    /** business, 历史记录唯一身份 */
    public Param param;
    /** 封面地址 */
    public String cover;
    /** 历史记录标题 */
    public String title;
    /** 多p标题 */
    @JSONField(name = "show_title")
    public String subtitle;
    /** 历史记录 uri */
    public String uri;
    /** 历史记录播放上报的时间 */
    @JSONField(name = "view_at")
    public long timestamp;
    /** UP Master */
    public String name;
    /** uper mid */
    public long mid;
    /**
     * isFollowed treats every value except 1 as followed, so a missing field (default 0) also
     * counts as followed.
     */
    @JSONField(name = "display_attention")
    public int displayAttention;
    /** 标签 */
    public String badge;
    /** 视频对应的视频个数 */
    @JSONField(name = "videos")
    public int pageCount;
    /** 观看进度，单位为毫秒，-1代表看完 */
    public long progress;
    /** 视频对应的总进度，单位为毫秒 */
    public long duration;
    /** 子分区名 */
    @JSONField(name = "tag_name")
    public String tag;
    /** 动态封面 */
    public List<String> covers;
    /** 跳转类型,跳转属性使用uri */
    @JSONField(name = "goto")
    public String type;
    /** 直播状态 */
    @JSONField(name = "live_status")
    public int liveStatus;

    /* ============================================================
     * below are parsed fields, do not serialize or deserialize
     * ============================================================ */

    /** date group 0:today,1:yesterday, 2:early day */
    @JSONField(deserialize = false, serialize = false)
    public int date;
    @JSONField(deserialize = false, serialize = false)
    public AvInfo av;
    @JSONField(deserialize = false, serialize = false)
    public BangumiInfo bangumi;
    @JSONField(deserialize = false, serialize = false)
    public ColumnInfo column;
    @JSONField(deserialize = false, serialize = false)
    public LiveInfo2 live;
    @JSONField(deserialize = false, serialize = false)
    public boolean selected;
    @JSONField(deserialize = false, serialize = false)
    public transient boolean isShowFollowedButton = false;

    @Keep
    public static class Param {
        public String business;
        /**
         * HistoryCloudStorage joins this with business as business_oid when it builds the delete
         * request.
         */
        public int oid;
        /** Deprecated */
        @Deprecated
        public int tp;

        public long cid;
        public int page;
        public String part;
    }

    public static class AvInfo {
        public long aid;
        public long cid;
        public int page;
        public String part;
    }

    public static class BangumiInfo {
        public String title;
        public long seasonId;
        public long episodeId;
        public long lastTime;
    }

    public static class LiveInfo2 {
        public long roomId;
    }

    public static class ColumnInfo {
        public long columnId;
    }

    /**
     * 将秒转换为毫秒(只针对从云端同步的数据)
     */
    void tuneForCloud() {
        // duration must be scaled first because a finished entry copies it into progress. Example:
        // duration 300 and progress -1 become 300000 and -1000, and progress is then set to
        // 300000, so the entry shows as fully watched.
        duration *= 1000;
        // 这里会有负数（-1）代表已看完
        progress *= 1000;
        if (progress < 0) {
            progress = duration;
        }
    }

    @Nullable
    public String getUgcPartTitle() {
        String partTitle = null;
        // Single-part entries, with pageCount 0 or 1, get null. param is used before av when both
        // are present.
        if (pageCount > 1) {
            if (param != null) {
                partTitle = buildUgcPartTitle(param.part, param.page);
            } else if (av != null) {
                partTitle = buildUgcPartTitle(av.part, av.page);
            }
        }
        return partTitle;
    }

    private String buildUgcPartTitle(@Nullable String part, int page) {
        // A null or empty part falls back to a string resource formatted with the page number, so
        // page 3 yields that template filled with 3.
        return TextUtils.isEmpty(part) ? AppHolder.getApplication().getString(AppResources3.string.history_av_subtitle, page) : part;
    }

    public boolean isFollowed() {
        return displayAttention != 1;
    }
}
