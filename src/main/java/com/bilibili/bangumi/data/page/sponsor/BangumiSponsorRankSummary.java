package com.bilibili.bangumi.data.page.sponsor;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * A season's sponsor ranking as its page shows it: how many sponsored it in all and in the last
 * week, the top sponsors, the user's own place, and the sponsoring activity's text and link.
 */
@Keep
public class BangumiSponsorRankSummary {
    @JSONField(name = "total_bp_users")
    public int mTotalPayUsers;

    @JSONField(name = "week_bp_users")
    public int mWeekPayUsers;

    @JSONField(name = "list")
    public List<BangumiSponsorRankUser> mLists;

    @JSONField(name = "mine")
    public BangumiSponsorRankUser myRank;

    @JSONField(name = "activity")
    public SponsorActivity sponsorActivity;

    /** The sponsoring activity: its text and its link. */
    @Keep
    public static class SponsorActivity {
        @JSONField(name = "title")
        public String title;

        @JSONField(name = "link")
        public String link;
    }
}
