package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

/**
 * A video about a game: its cover, title, plays and comments.
 */
@Keep
public class BiligameVideoInfo {
    public String aid;
    public String pic;
    public String title;
    public long play;
    public long videoReview;
}
