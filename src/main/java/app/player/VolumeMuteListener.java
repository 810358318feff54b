/*
 * Receives volume and mute notifications from SoundStateManager; LivePlayerFragment implements it.
 */
package app.player;

public interface VolumeMuteListener {
    void onVolumeChanged(int volume);

    void onMuteChanged(boolean isMute);
}
