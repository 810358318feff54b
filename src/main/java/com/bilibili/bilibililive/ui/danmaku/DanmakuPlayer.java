/*
 * Lifecycle shared by the camera and screen danmaku players: attach to views, start, pause and
 * resume, release, show or hide, take raw packets, and switch on or off.
 */
package com.bilibili.bilibililive.ui.danmaku;

import android.view.ViewGroup;

public interface DanmakuPlayer {
    void attach(ViewGroup parent, boolean isLand, ViewGroup giftContainer, boolean landscape);

    void start();

    void resume();

    void pause();

    void release();

    void show();

    void hide();

    void sendDanmaku(String packet);

    void setDanmakuEnabled(boolean enable);
}
