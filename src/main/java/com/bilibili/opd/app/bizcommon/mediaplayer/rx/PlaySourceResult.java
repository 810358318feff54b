package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

/**
 * What the player's resolve step gives for a source (RxMediaPlayer.observeResolves); no caller
 * reads a member of it.
 */
public class PlaySourceResult {
}
