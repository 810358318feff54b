package com.bilibili.bangumi.data.page.review;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * One page of a work's reviews: the reviews, the pinned one, the user's own, how many there are in
 * all and the key of the next page.
 */
@Keep
public class ReviewPage {

    @JSONField(name = "list")
    public List<UserReview> reviews;

    @JSONField(name = "top")
    public UserReview topReview;

    /** The signed-in user's own review of the work, which the short list shows first. */
    @JSONField(name = "mine")
    public UserReview ownReview;

    @JSONField(name = "total")
    public int total;

    @JSONField(name = "next")
    public String next;

    public String getPagingKey() {
        return next;
    }
}
