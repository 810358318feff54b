/*
 * Router action that turns a request carrying a parcelled DownloadInfo into an Intent for a game's
 * detail page. act delegates to buildIntent, which returns null when the context, extras or info
 * is missing, or when the info type is anything other than 2. For type 2, a config switch picks
 * either a native detail screen or a web detail page, both keyed by the game id.
 */
package com.bilibili.biligame.web;

import android.content.Intent;

import app.player.GameNavigator;

import com.bilibili.biligame.helper.GameConfigHelper;
import com.bilibili.biligame.web2.GameWebIntents;
import com.bilibili.game.service.bean.DownloadInfo;
import com.bilibili.lib.router.Action;
import com.bilibili.lib.router.RouteRequest2;

import tv.danmaku.android.log.BLog;

public class GameDetailIntentAction implements Action {

    @Override
    public Object act(RouteRequest2 param) {
        return buildIntent(param);
    }

    public Intent buildIntent(RouteRequest2 param) {
        if (param.context == null) {
            String errorMsg = "GameDetailIntentAction context is null";
            BLog.e(errorMsg);
            return null;
        }
        if (param.extras == null) {
            return null;
        }
        DownloadInfo info = param.extras.getParcelable("game.bundle.key.info");
        if (info == null) {
            String errorMsg = "GameDetailIntentAction download info is null";
            BLog.e(errorMsg);
            return null;
        }

        // Only type 2 entries get a detail intent; every other type is logged as a warning and
        // falls through to null.
        if (info.type == 2) {
            return GameConfigHelper.isGameDetailNativeEnabled(param.context) ? GameNavigator.createGameDetailIntent(
                    param.context, info.gameId, null, null) :
                    GameWebIntents.createDetailIntent(param.context, info.gameId, "", true, false);
        } else {
            BLog.w("GameDetailIntentAction downlodainfo type is not APK_GAME!");
        }
        return null;
    }
}
