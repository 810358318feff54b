/*
 * Declares what a danmaku feature needs from its host: the activity, player adapter, config and
 * parameter objects, the danmaku view and params, tagged info and debug logging, and a call taking
 * a show flag and a duration.
 */
package tv.danmaku.biliplayer.features.danmaku;

import android.app.Activity;
import android.view.View;

import app.player.PlayerContext2;

import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter;
import tv.danmaku.biliplayer.basic.context.ConfigReader;
import tv.danmaku.biliplayer.basic.context.PlayerParams;
import tv.danmaku.videoplayer.core.danmaku.IDanmakuParams;

public interface DanmakuHost {

    Activity getActivity();

    PlayerAdapter getAdapter();

    PlayerContext2 getDanmakuConfig();

    void logInfo(String tag, Object... args);

    void logDebug(String tag, Object... args);

    void setDanmakuState(boolean show, int duration);

    View getDanmakuView();

    IDanmakuParams getDanmakuParams();

    ConfigReader getPlayerContext();

    PlayerParams getPlayerParams();

}
