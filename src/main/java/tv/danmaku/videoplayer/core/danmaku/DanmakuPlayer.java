package tv.danmaku.videoplayer.core.danmaku;

import android.view.View;

import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuProvider;

/**
 * A danmaku player that also shows ad danmakus: it takes them from the given provider, drops the
 * one on screen when asked, and gives the view it draws in (the ad guides are placed over it).
 */
public interface DanmakuPlayer extends IDanmakuPlayer {
    void setAdDanmakuProvider(AdDanmakuProvider provider);

    void clearAdDanmaku();

    View getDanmakuView();
}
