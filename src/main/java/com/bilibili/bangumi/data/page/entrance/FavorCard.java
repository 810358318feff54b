package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A followed season on a home page's "my follows" row. */
@Keep
public class FavorCard {
    @JSONField(name = "season_id")
    public long seasonId;

    @JSONField(name = "season_type")
    public int seasonType;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "badge")
    public String badge;

    @JSONField(name = "badge_type")
    public int badgeType;

    @JSONField(name = "desc")
    public Desc desc;

    @JSONField(name = "new_ep")
    public Episode newestEp;

    @JSONField(name = "progress")
    public Episode watchedEp;

    @JSONField(name = "status")
    public CardStatus status = new CardStatus();

    public boolean exposureReported;

    public boolean isExposureReported() {
        return exposureReported;
    }

    public void setExposureReported(boolean exposureReported) {
        this.exposureReported = exposureReported;
    }

    /** The line under the title: its text, and its type (1 is plain text). */
    @Keep
    public static class Desc {
        @JSONField(name = "text")
        public String text;

        @JSONField(name = "type")
        public int type;
    }
}
