package com.bilibili.bangumi.data.support;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiBrief;

import java.util.List;

/**
 * A season in brief with its introduction, followers and air date, as the category and
 * follow-recommend lists show it.
 */
@Keep
public class BangumiBriefPlus extends BangumiBrief {

    @JSONField(name = "brief")
    public String introduction;

    @JSONField(name = "favorites")
    public String favouritesOld;

    /** "yyyy-MM-dd ..." */
    @JSONField(name = "pub_time")
    public String pubTime;

    @JSONField(name = "tags")
    public List<BangumiTag> tags;
}
