/*
 * Builds an Intent for the game detail route through the global Router, passing the game id and a
 * source code as extras; the two-argument variant passes source 0.
 */
package com.bilibili.biligame.helper;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.bilibili.lib.router.Router;

public class GameDetailRouter {
    public static Intent getGameDetailIntent(@NonNull Context context, int id) {
        return getGameDetailIntentFrom(context, id, 0);
    }

    public static Intent getGameDetailIntentFrom(@NonNull Context context, int id, int sourceFrom) {
        return (Intent) Router.getGlobal()
                .withContext(context)
                .withExtra("id", id)
                .withExtra("sourceFrom", sourceFrom).open("action://biligame/game_detail");
    }
}
