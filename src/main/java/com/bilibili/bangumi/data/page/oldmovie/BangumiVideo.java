package com.bilibili.bangumi.data.page.oldmovie;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A video related to the movie channel: its av id, title, cover and counts. */
@Keep
public class BangumiVideo {
    public int aid;
    public String title;
    public String cover;
    public long play;
    public long danmaku;
    @JSONField(name = "is_auto")
    public int isAuto;
}
