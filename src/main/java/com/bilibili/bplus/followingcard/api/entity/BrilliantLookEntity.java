/*
 * Decides from a cached FollowingGreatDynamic and its fetch time whether its cards still show.
 * needRequestBrilliant is simply the negation of shouldShow.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

import java.util.concurrent.TimeUnit;

@Keep
public class BrilliantLookEntity {
    public FollowingGreatDynamic followingGreatDynamic;
    public boolean hasRead = false;
    public long getDataTime = 0;
    public long readDataTime = 0;

    public boolean needRequestBrilliant() {
        return !shouldShow();
    }

    public boolean shouldShow() {
        // Shows only unread, non-empty cards younger than timeStayNoRead seconds. With 60 seconds,
        // data fetched 61 000 ms ago fails the check.
        return followingGreatDynamic != null
                && followingGreatDynamic.cards != null
                && followingGreatDynamic.cards.size() != 0
                && !hasRead
                && (System.currentTimeMillis() - getDataTime) < TimeUnit.SECONDS.toMillis(followingGreatDynamic.timeStayNoRead);
    }
}
