/*
 * Fastjson model pairing a dynamic count with a list of user profiles.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.util.List;

@Keep
public class NearlyNumCard {
    public long dynamic_count;
    @Nullable
    public List<UserProfile> users;
}
