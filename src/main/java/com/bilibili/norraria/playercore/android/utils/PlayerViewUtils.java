/*
 * Compares player factories and player states with null-aware equality, and checks whether a list
 * already holds a matching factory. Every comparison goes through objectsEqual, so two nulls count
 * as equal.
 */
package com.bilibili.norraria.playercore.android.utils;

import app.player.PlayerState2;

import com.bilibili.norraria.playercore.videoview.PlayerFactory;

import java.util.List;

public class PlayerViewUtils {
    public static boolean containsPlayerView(List<PlayerFactory> currentPlayerViews,
                                             PlayerFactory playerView) {
        // A null or empty list matches nothing, even when the factory being searched for is null.
        if (currentPlayerViews == null || currentPlayerViews.isEmpty()) {
            return false;
        }
        for (PlayerFactory view : currentPlayerViews) {
            if (isSamePlayerView(view, playerView)) return true;
        }
        return false;
    }

    public static boolean isSamePlayerView(PlayerFactory playerView1,
                                           PlayerFactory playerView2) {
        // Distinct factories still match when both are non-null and their getInstance results are
        // equal.
        return objectsEqual(playerView1, playerView2)
                ||
                (playerView1 != null && playerView2 != null)
                        && objectsEqual(playerView1.getInstance(), playerView2.getInstance());
    }

    public static boolean isSameSource(PlayerState2 stream1,
                                       PlayerState2 stream2) {
        // Two states count as the same source when they are equal, or when both are non-null and
        // their state fields compare equal with ==.
        return objectsEqual(stream1, stream2)
                ||
                (stream1 != null && stream2 != null)
                        && stream1.state == stream2.state;
    }

    public static boolean objectsEqual(Object object1, Object object2) {
        // A null first argument matches only a null second argument; otherwise the first
        // argument's equals method decides.
        return object1 == null ? object2 == null : object1.equals(object2);
    }
}
