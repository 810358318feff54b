/*
 * Holds nullable lists of user ids and of bangumi entries, where each entry is a type plus a
 * nullable season id. CARTOON is the constant 6.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class FollowingAttention {
    public static final int CARTOON = 6;
    @Nullable
    public List<Long> uids;

    @Nullable
    public List<BangumisBean> bangumis;

    @Keep
    public static class BangumisBean {
        public int type;
        @Nullable
        public Long season_id;
    }
}
