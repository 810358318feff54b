/*
 * Maps a player type to a new DanmakuPlayer: 0 gives the camera player, 1 the screen player, and
 * any other value null.
 */
package com.bilibili.bilibililive.ui.danmaku;

public class DanmakuFactory {
    public static DanmakuPlayer create(int type) {
        if (type == 0) {
            return new CameraDanmaku();
        } else if (type == 1) {
            return new ScreenDanmaku();
        }
        return null;
    }
}
