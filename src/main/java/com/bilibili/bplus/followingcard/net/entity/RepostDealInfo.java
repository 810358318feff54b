/*
 * Holds total show and repost counts from total_ev and total_rp, plus a list of per-point stats.
 * Each StatsBean carries ev and rp counts with a ts value, the same keys HistogramData uses as its
 * type names.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep()
public class RepostDealInfo {

    @JSONField(name = "total_ev")
    public int totalShow;
    @JSONField(name = "total_rp")
    public int totalRepost;
    @Nullable
    public List<StatsBean> stats;

    @Keep()
    public static class StatsBean {
        @JSONField(name = "ev")
        public int showCount;
        @JSONField(name = "rp")
        public int repostCount;
        @JSONField(name = "ts")
        public int time;
    }

}
