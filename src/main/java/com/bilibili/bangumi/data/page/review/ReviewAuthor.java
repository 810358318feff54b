package com.bilibili.bangumi.data.page.review;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * The writer of a review.
 */
@Keep
public class ReviewAuthor {

    @JSONField(name = "uname")
    public String name;

    @JSONField(name = "mid")
    public long mid;

    @JSONField(name = "avatar")
    public String avatar;

    @JSONField(name = "vip")
    public UserVip vipInfo;
}
