package com.bilibili.bangumi.data.page.oldmovie;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A movie in the movie lists, with its publishing status badge.
 */
@Keep
public class BangumiMovie {
    @JSONField(name = "movie_status")
    public int movieStatus;

    public String badge;

    @JSONField(name = "movie_id")
    public long movieId;

    public String title;

    /** The poster. */
    public String img;

    public String link;

    @JSONField(name = "is_auto")
    public int isAuto;
}
