package com.bilibili.opd.app.bizcommon.mediaplayer.rx;

/** The engine side of the music player that a page may adjust while a song plays. */
public interface Playback {
    /** Applies PlaySpeedManager's speed to the playing engine. */
    void updateSpeed();
}
