/*
 * Immutable record of the player's state. Only the PREPARED snapshot carries preparation details.
 * The private constructor leaves one static factory per state as the way to make a snapshot. The
 * static checks accept a null snapshot and answer whether a given source, or an auto-play start,
 * is ready.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import android.text.TextUtils;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

final class PlayerStateSnapshot {

    final static class PreparedInfo {
        final String url;
        final boolean autoPlay;

        PreparedInfo(String url, boolean autoPlay) {
            // A null or empty URL is stored as "", so the contains check in isSourcePrepared never
            // meets null.
            this.url = TextUtils.isEmpty(url) ? "" : url;
            this.autoPlay = autoPlay;
        }
    }

    final RxMediaPlayer.PlayerState state;
    final PlayerStateSnapshot.PreparedInfo preparedInfo;

    private PlayerStateSnapshot(RxMediaPlayer.PlayerState state, PlayerStateSnapshot.PreparedInfo preparedInfo) {
        this.state = state;
        this.preparedInfo = preparedInfo;
    }

    static PlayerStateSnapshot idle() {
        return new PlayerStateSnapshot(RxMediaPlayer.PlayerState.IDLE, null);
    }

    static PlayerStateSnapshot preparingThenPause() {
        return new PlayerStateSnapshot(RxMediaPlayer.PlayerState.PREPARING_THEN_PAUSE, null);
    }

    static PlayerStateSnapshot preparingThenStart() {
        return new PlayerStateSnapshot(RxMediaPlayer.PlayerState.PREPARING_THEN_START, null);
    }

    static PlayerStateSnapshot prepared(PlayerStateSnapshot.PreparedInfo preparedInfo) {
        return new PlayerStateSnapshot(RxMediaPlayer.PlayerState.PREPARED, preparedInfo);
    }

    static PlayerStateSnapshot started() {
        return new PlayerStateSnapshot(RxMediaPlayer.PlayerState.STARTED, null);
    }

    static PlayerStateSnapshot paused() {
        return new PlayerStateSnapshot(RxMediaPlayer.PlayerState.PAUSED, null);
    }

    static PlayerStateSnapshot completed() {
        return new PlayerStateSnapshot(RxMediaPlayer.PlayerState.COMPLETED, null);
    }

    static PlayerStateSnapshot stopped() {
        return new PlayerStateSnapshot(RxMediaPlayer.PlayerState.STOPPED, null);
    }

    static PlayerStateSnapshot ended() {
        return new PlayerStateSnapshot(RxMediaPlayer.PlayerState.ENDED, null);
    }

    static boolean isSourcePrepared(PlayerStateSnapshot playerState, MediaSource mediaSource) {
        return playerState != null
                && mediaSource != null
                && playerState.isSourcePrepared(mediaSource);
    }

    static boolean isAutoPlayPrepared(PlayerStateSnapshot playerState) {
        return playerState != null && playerState.isAutoPlayPrepared();
    }

    /**
     * A source matches when the prepared URL contains its URL; for example, prepared "a.mp3?t=1"
     * matches source "a.mp3". A source with an empty URL matches any prepared snapshot, and one
     * with a null URL matches none.
     */
    private boolean isSourcePrepared(MediaSource mediaSource) {
        final PreparedInfo info = preparedInfo;
        return state == RxMediaPlayer.PlayerState.PREPARED
                && info != null
                && mediaSource.getUrl() != null
                && info.url.contains(mediaSource.getUrl());
    }

    /**
     * True only for a PREPARED snapshot made with autoPlay set. Other snapshots carry no info.
     */
    private boolean isAutoPlayPrepared() {
        return state == RxMediaPlayer.PlayerState.PREPARED
                && preparedInfo != null
                && preparedInfo.autoPlay;
    }
}
