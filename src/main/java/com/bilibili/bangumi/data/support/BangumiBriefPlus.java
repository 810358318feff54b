package com.bilibili.bangumi.data.support;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A season in brief with its title, as the category and follow-recommend lists show it.
 */
@Keep
public class BangumiBriefPlus {

    @JSONField(name = "season_id")
    public String seasonId;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "is_finish")
    public boolean isFinish;

    @JSONField(name = "total_count")
    public String totalCount;

    @JSONField(name = "newest_ep_index")
    public String newestIndex;
}
