package com.bilibili.bangumi.data.page.seasonlist.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A season in brief, as the season lists show it: its id, badge and how far it has aired.
 */
@Keep
public class BangumiBrief {

    @JSONField(name = "season_id")
    public String seasonId;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "cover")
    public String cover;

    @JSONField(name = "season_status")
    public int seasonStatus;

    @JSONField(name = "badge")
    public String badge;

    @JSONField(name = "is_finish")
    public boolean isFinish;

    @JSONField(name = "is_started")
    public int isStarted;

    @JSONField(name = "total_count")
    public String totalCount;

    @JSONField(name = "newest_ep_index")
    public String newestIndex;
}
