/*
 * Pairs a request type and id with the player state and source that the caller records. From the
 * type, it decides whether the player's state lets the request run now, or is a preparing state
 * that the request counts as pending.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

import com.bilibili.opd.app.bizcommon.mediaplayer.MediaSource;

class PlayerStateValidator {

    final int type;
    final long requestId;

    RxMediaPlayer.PlayerState currentState;
    /**
     * Starts as MediaSource.NULL rather than null; currentState starts null.
     */
    MediaSource currentSource = MediaSource.NULL;

    PlayerStateValidator(int type, long requestId) {
        this.type = type;
        this.requestId = requestId;
    }

    // Whether a request of this type may be handled while the player is in the given state
    boolean isStateAllowed(RxMediaPlayer.PlayerState state) {
        // Type 3 is allowed in any state and unknown types in none. Of the listed types, only 0
        // and 3 accept IDLE.
        switch (type) {
            case 0:
                return state == RxMediaPlayer.PlayerState.PREPARED
                        || state == RxMediaPlayer.PlayerState.PAUSED
                        || state == RxMediaPlayer.PlayerState.STOPPED
                        || state == RxMediaPlayer.PlayerState.COMPLETED
                        || state == RxMediaPlayer.PlayerState.IDLE;
            case 1:
                return state == RxMediaPlayer.PlayerState.PREPARED || state == RxMediaPlayer.PlayerState.STARTED;
            case 2:
                return state == RxMediaPlayer.PlayerState.PREPARED
                        || state == RxMediaPlayer.PlayerState.PAUSED
                        || state == RxMediaPlayer.PlayerState.STARTED;
            case 3:
                return true;
            default:
                return false;
        }
    }

    /**
     * Only types 0 and 1 have pending states, namely the two preparing ones. Those states are
     * outside their allowed set, so a request is allowed, pending, or neither.
     */
    boolean isPendingState(RxMediaPlayer.PlayerState state) {
        switch (type) {
            case 0:
            case 1:
                return state == RxMediaPlayer.PlayerState.PREPARING_THEN_PAUSE
                        || state == RxMediaPlayer.PlayerState.PREPARING_THEN_START;
            default:
                return false;
        }
    }
}
