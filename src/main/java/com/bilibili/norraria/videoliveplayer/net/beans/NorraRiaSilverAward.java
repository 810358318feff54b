package com.bilibili.norraria.videoliveplayer.net.beans;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/** A live API answer (see LiveApiClient): the silver that a free silver box gave. */
@Keep
public class NorraRiaSilverAward {
    /** The silver the box gave. */
    @JSONField(name = "award_silver")
    public int mAwardSilver;

    /** The user's silver after it. */
    @JSONField(name = "silver")
    public long mSilver;

    /** The last box of the day's round was opened. */
    @JSONField(name = "is_end")
    public boolean isEndRound;
}
