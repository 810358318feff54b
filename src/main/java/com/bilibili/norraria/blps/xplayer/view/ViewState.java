package com.bilibili.norraria.blps.xplayer.view;

/**
 * The state of a player control layer, which PlayerControls.getListener hands out.
 */
public class ViewState {
}
