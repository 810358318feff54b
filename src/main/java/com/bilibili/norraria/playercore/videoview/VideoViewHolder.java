/*
 * Supplies data-source settings to a video view: a PluginInfo media source, decode, looping and
 * enabled flags, mode and level values, string lookups by key, and a Bundle transform.
 */
package com.bilibili.norraria.playercore.videoview;

import android.os.Bundle;

import app.player.PluginInfo;

public interface VideoViewHolder {

    PluginInfo createMediaSource();

    boolean isHardwareDecode();

    int getMode();

    int getLevel();

    boolean isLooping();

    boolean isEnabled();

    String getStringValue(String key);

    Bundle applyBundle(Bundle bundle);
}
