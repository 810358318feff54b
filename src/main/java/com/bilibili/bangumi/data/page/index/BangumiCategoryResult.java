/*
 * Holds one page of category index results parsed from JSON. hasNext, num, size and total describe
 * paging, and each ResultBean carries one season's display fields such as cover, badge and finish
 * state.
 */
package com.bilibili.bangumi.data.page.index;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

@Keep
public class BangumiCategoryResult {
    public List<ResultBean> list;

    @JSONField(name = "has_next")
    public boolean hasNext;
    public int num;
    public int size;
    public int total;

    @Keep
    public static class ResultBean {
        public String cover;
        public String link;
        @JSONField(name = "media_id")
        public int mediaId;
        public String order;
        @JSONField(name = "order_type")
        public String orderType;
        @JSONField(name = "season_id")
        public int seasonId;
        public String title;

        @JSONField(name = "index_show")
        public String indexShow;
        @JSONField(name = "is_finish")
        public boolean isFinish;
        public String badge;
        @JSONField(name = "badge_type")
        public int badgeType;
        @JSONField(name = "title_icon")
        public String titleIcon;
    }
}
