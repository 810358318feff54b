/*
 * Fastjson model of a new follower count. Null() returns a fresh instance with the count set to 0.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

@Keep
public class NotificationNewFollowers {

    @JSONField(name = "count")
    public int newFollowersCount;

    public static NotificationNewFollowers Null() {
        NotificationNewFollowers result = new NotificationNewFollowers();
        result.newFollowersCount = 0;
        return result;
    }

}
