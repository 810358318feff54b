/*
 * Receives volume updates and mute on/off changes from MuteManager.
 */
package app.player;

public interface MuteListener {

    void onVolumeChanged(int volume);

    void onEnabledChanged(boolean enabled);

}
