package com.bilibili.bangumi.data.page.category;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One page of seasons in an index ordering, with the number of pages there are.
 */
@Keep
public class BangumiCategoryIndex {

    @JSONField(name = "pages")
    public int pages;

    @JSONField(name = "list")
    public List<Bangumi> list;

    @Keep
    public static class Bangumi {
        @JSONField(name = "season_id")
        public String seasonId;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "cover")
        public String cover;

        @JSONField(name = "favorites")
        public int favorites;

        /** Seconds since the epoch. */
        @JSONField(name = "update_time")
        public long updateTime;

        /** Seconds since the epoch. */
        @JSONField(name = "pub_time")
        public long pubTime;

        /** The newest episode's index, "-1" before the first one. */
        @JSONField(name = "newest_ep_index")
        public String newestIndex = "-1";

        /** 2 once the season has ended. */
        @JSONField(name = "is_finish")
        public int isFinish;

        @JSONField(name = "total_count")
        public String totalCount;
    }
}
