/*
 * Holds one process-wide sound flag and a list of VolumeMuteListener instances. Setting or
 * toggling the flag always notifies every listener with the new flag value. applyVolume first
 * re-sends the current flag, then passes the volume on.
 */
package app.player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoundStateManager {

    /************************************************************************************************
     *                                              Sound
     ***********************************************************************************************/
    private static AtomicBoolean soundEnabled = new AtomicBoolean(true);

    public static boolean isSoundEnabled() {
        return soundEnabled.get();
    }

    public static void toggleSound() {
        soundEnabled.set(!soundEnabled.get());
        notifyMute(isSoundEnabled());
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled.set(enabled);
        notifyMute(isSoundEnabled());
    }

    public static void applyVolume(int volume) {
        // Listeners are re-notified with the unchanged flag first. The volume then reaches them
        // only while the flag is false.
        setSoundEnabled(soundEnabled.get());
        if (!isSoundEnabled()) {
            notifyVolume(volume);
        }
    }

    /************************************************************************************************
     *                                          Listener Management
     ***********************************************************************************************/
    private static List<VolumeMuteListener> listeners = new ArrayList<>();

    public static void registerListener(VolumeMuteListener controller) {
        // Null controllers and duplicates are ignored, so a listener registered twice is still
        // notified once.
        if (listeners != null && controller != null && !listeners.contains(controller)) {
            listeners.add(controller);
        }
    }

    public static void unregisterListener(VolumeMuteListener controller) {
        if (listeners != null && controller != null) {
            listeners.remove(controller);
        }
    }

    private static void notifyVolume(int volume) {
        // Listeners are called in registration order.
        for (VolumeMuteListener l : listeners) {
            l.onVolumeChanged(volume);
        }
    }

    private static void notifyMute(boolean isMute) {
        for (VolumeMuteListener l : listeners) {
            l.onMuteChanged(isMute);
        }
    }
}
