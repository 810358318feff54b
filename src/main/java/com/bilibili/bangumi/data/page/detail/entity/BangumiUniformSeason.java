package com.bilibili.bangumi.data.page.detail.entity;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * A season as the season detail API gives it, with the signed-in user's status in it.
 */
@Keep
public class BangumiUniformSeason {

    @JSONField(name = "season_id")
    public String seasonId;

    @JSONField(name = "season_type")
    public int seasonType;

    @JSONField(name = "user_status")
    public UserStatus userStatus;

    /**
     * The signed-in user's standing towards the season.
     */
    @Keep
    public static class UserStatus {

        @JSONField(name = "vip")
        public boolean isVip;
    }
}
