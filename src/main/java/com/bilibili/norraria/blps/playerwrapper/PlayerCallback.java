/*
 * Callbacks for player state changes and for start, pause and stop events.
 */
package com.bilibili.norraria.blps.playerwrapper;

public interface PlayerCallback {

    void onPlayerStateChanged(int newState);

    void onPlayStart();

    void onPlayPause();

    void onPlayStop();
}
