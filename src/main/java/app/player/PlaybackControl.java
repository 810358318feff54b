/*
 * Control surface for a playback engine: seek, change the play state, volume or mute, release, and
 * query position, duration and whether it is playing.
 */
package app.player;

public interface PlaybackControl {

    void setPosition(int position, int seekMode);

    /**
     * 改变播放状态
     *
     * @param immediatelySeek 是否立即seek
     */
    void setPlaybackState(int playbackState, boolean playWhenReady, boolean immediatelySeek);

    void setVolume(int volume);

    /**
     * 设置静音
     */
    void setMuted(boolean isMuted);

    /**
     * 释放播放资源
     */
    void release();

    /**
     * 获取播放的进度.
     */
    int getCurrentPosition();

    /**
     * 获取播放总时长
     */
    int getDuration();

    /**
     * @return 是否处于播放状态
     */
    boolean isPlaying();
}
