package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * A booked game's rewards by how many have booked it: the count so far and each tier's count,
 * picture and reward.
 */
@Keep
public class BookAward {
    public float currentCount;
    public List<BookAwardInfo> rewardList;

    @Keep
    public static class BookAwardInfo {
        public int level;
        public float count;
        public String pic;
        public String content;
    }
}
