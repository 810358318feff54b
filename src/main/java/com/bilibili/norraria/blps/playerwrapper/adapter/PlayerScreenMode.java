/*
 * Five screen presentations reported through MediaPlayerAdapter.getScreenMode.
 */
package com.bilibili.norraria.blps.playerwrapper.adapter;

public enum PlayerScreenMode {
    VERTICAL_THUMB,
    LANDSCAPE,
    VERTICAL_FULLSCREEN,
    SMALL_WINDOW,
    CARD_WINDOW;
}
