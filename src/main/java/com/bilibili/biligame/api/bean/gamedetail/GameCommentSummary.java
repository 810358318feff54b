package com.bilibili.biligame.api.bean.gamedetail;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A game's rating summary: its score, how many rated it, and the count of each star level.
 */
@Keep
public class GameCommentSummary {
    public double score;
    public float grade;
    public int commentCount;
    public List<String> starCounts;
}
