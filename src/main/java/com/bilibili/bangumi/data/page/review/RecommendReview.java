package com.bilibili.bangumi.data.page.review;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A recommended review of the review home's lists: the work it reviews, its author, its texts and
 * counts, the page that shows it, and the paging cursor of the list it came in.
 */
public class RecommendReview {
    @JSONField(name = "review_id")
    public int reviewId;

    @JSONField(name = "title")
    public String reviewTitle;

    @JSONField(name = "content")
    public String reviewContent;

    @JSONField(name = "ctime")
    public long publishTime;

    @JSONField(name = "likes")
    public long likes;

    @JSONField(name = "reply")
    public long reply;

    @JSONField(name = "url")
    public String url;

    @JSONField(name = "cursor")
    public String cursor;

    @JSONField(name = "media")
    public ReviewMediaBase media;

    @JSONField(name = "author")
    public ReviewAuthor author;
}
