/*
 * Pairs a list of StatsBean points with a type string. TYPE_SHOW and TYPE_REPOST are the same
 * keys, ev and rp, that StatsBean maps to showCount and repostCount.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;

import java.util.List;

@Keep()
public class HistogramData {

    public static final String TYPE_SHOW = "ev";

    public static final String TYPE_REPOST = "rp";

    public HistogramData() {

    }

    public HistogramData(String type, List<RepostDealInfo.StatsBean> stats) {
        this.stats = stats;
        this.type = type;
    }

    public List<RepostDealInfo.StatsBean> stats;
    public String type;
}
