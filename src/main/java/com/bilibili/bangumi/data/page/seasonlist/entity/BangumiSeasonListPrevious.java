package com.bilibili.bangumi.data.page.seasonlist.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One quarter of the season list: its year and starting month (1, 4, 7 or 10), a few of its
 * seasons and the link to the whole quarter.
 */
@Keep
public class BangumiSeasonListPrevious {

    @JSONField(name = "year")
    public int year;

    @JSONField(name = "season")
    public int season;

    @JSONField(name = "scheme")
    public String scheme;

    @JSONField(name = "list")
    public List<BangumiBrief> bangumis;
}
