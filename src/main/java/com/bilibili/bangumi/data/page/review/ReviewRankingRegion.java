package com.bilibili.bangumi.data.page.review;

import com.alibaba.fastjson.annotation.JSONField;

/** One region of the review ranking (a tab of its list): its id, the ranking's key, and its name. */
public class ReviewRankingRegion {
    @JSONField(name = "id")
    public int id;

    @JSONField(name = "name")
    public String name;
}
