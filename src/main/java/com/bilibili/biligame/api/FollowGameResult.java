package com.bilibili.biligame.api;

import android.support.annotation.Keep;

import java.util.List;

/**
 * The user's followed games and the games recommended to follow.
 */
@Keep
public class FollowGameResult {
    public List<BiligameMainGame> followedGames;
    public List<BiligameMainGame> recommendGames;
}
