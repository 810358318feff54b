package com.bilibili.opd.app.bizcommon.mediaplayer;

/**
 * The music player's playback speed: the speed sheet sets it, a new engine player starts at it and
 * the player applies it again when told (Playback.updateSpeed).
 */
public final class PlaySpeedManager {
    private static final PlaySpeedManager INSTANCE = new PlaySpeedManager();

    private volatile float speed = 1.0f;

    public static PlaySpeedManager getInstance() {
        return INSTANCE;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
