package com.bilibili.bangumi.data.page.entrance;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * An episode on a home page: a timeline day's episode (published or delayed), and a followed
 * season's newest and last watched episode.
 */
@Keep
public class Episode {
    @JSONField(name = "episode_id")
    public long epId;

    @JSONField(name = "season_id")
    public long seasonId;

    @JSONField(name = "season_type")
    public int seasonType;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "square_cover")
    public String squareCover;

    @JSONField(name = "pub_index")
    public String publishTitle;

    @JSONField(name = "published")
    public boolean published;

    @JSONField(name = "delay")
    public boolean delay;

    @JSONField(name = "delay_reason")
    public String delayReason;

    @JSONField(name = "desc")
    public String desc;

    @JSONField(name = "update_text")
    public String updateText;

    /** Set once the episode's exposure is reported. */
    public boolean exposureReported;

    public boolean isExposureReported() {
        return exposureReported;
    }

    public void setExposureReported(boolean exposureReported) {
        this.exposureReported = exposureReported;
    }
}
