/*
 * Veto hooks consulted before playback starts or pauses; returning false blocks it.
 */
package app.player;

/**
 * 使用保护器控制播放器的播放和暂停状态。
 */
public interface PlaybackGuard {

    boolean canStart();

    boolean canPause();
}
