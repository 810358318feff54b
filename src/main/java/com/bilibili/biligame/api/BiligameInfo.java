/*
 * Holds the counts and background image shown in the personal center. Each int is read from its
 * JSON key and stays 0 when the key is absent.
 */
package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 个人中心
 */
@Keep
public class BiligameInfo {
    /**
     * 我的预约数
     */
    @JSONField(name = "booked_game_num")
    public int bookedCount;
    /**
     * 已购数
     */
    @JSONField(name = "purchased_game_num")
    public int purchasedCount;
    /**
     * 已玩数
     */
    @JSONField(name = "played_game_num")
    public int playedCount;
    /**
     * 已评论数
     */
    @JSONField(name = "commented_num")
    public int commentCount;
    /**
     * 已赞数
     */
    @JSONField(name = "up_count")
    public int upCount;
    /**
     * 礼包数
     */
    @JSONField(name = "gift_num")
    public int giftCount;
    /**
     * 攻略收藏
     */
    @JSONField(name = "favorite_num")
    public int favoriteStrategyCount;

    /**
     * 关注数量
     */
    @JSONField(name = "following_count")
    public int followingCount;
    /**
     * 粉丝数量
     */
    @JSONField(name = "follower_count")
    public int followerCount;
    /**
     * 个人中心背景图
     */
    @JSONField(name = "space_image")
    public String spaceImage;

    /**
     * Count of followed games, read from following_game_num; this is separate from followingCount,
     * which reads following_count.
     */
    @JSONField(name = "following_game_num")
    public int followingGameCount;
}
