package master.flame.danmaku.danmaku.model.android;

import app.player.DanmakuCache;

/**
 * Stand-in for the danmaku engine's Android displayer (master.flame.danmaku), which a parser is
 * given as its display ({@code DanmakuCache}, as the app's parsers name it). It draws nothing.
 */
public class a_2 extends DanmakuCache {
}
