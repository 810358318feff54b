package com.bilibili.norraria.playercore.videoview;

import android.os.Bundle;

import player.PlayInfo;

/**
 * Supplies the media source and playback settings to IVideoView.setDataSourceProvider.
 */
public interface VideoViewHolder {

    PlayInfo createMediaSource();

    boolean isHardwareDecode();

    int getMode();

    int getLevel();

    boolean isLooping();

    boolean isEnabled();

    String getStringValue(String key);

    Bundle applyBundle(Bundle bundle);
}
