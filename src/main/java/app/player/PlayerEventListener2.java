/*
 * Carries player events, as integer codes with arguments, to outside listeners.
 */
package app.player;

/**
 * 对外的消息传递。
 */
public interface PlayerEventListener2 {
    void onEvent(int event, Object... args);
}
