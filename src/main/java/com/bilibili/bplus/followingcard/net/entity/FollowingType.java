/*
 * Pairs a type number with a name. The empty constructor leaves type at 0 and name null; the other
 * constructor sets both.
 */
package com.bilibili.bplus.followingcard.net.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

@Keep()
public class FollowingType {
    public int type;
    @Nullable
    public String name;

    public FollowingType() {
    }

    public FollowingType(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
