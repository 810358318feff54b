/*
 * Keeps one process-wide enabled flag, which starts true, and a list of listeners told about flag
 * changes and volume changes.
 */
package app.player;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MuteManager {

    private static AtomicBoolean enabled;
    private static List<MuteListener> listeners;

    static {
        enabled = new AtomicBoolean(true);
        listeners = new ArrayList<>();
    }

    public static boolean isEnabled() {
        return enabled.get();
    }

    public static void toggleEnabled() {
        // Listeners get the value read back after the flip: true becomes false, and false is
        // passed.
        boolean value = enabled.get();
        enabled.set(!value);

        notifyEnabledChanged(isEnabled());
    }

    public static void setEnabled(boolean value) {
        enabled.set(value);

        // Listeners are notified even when the value did not change.
        notifyEnabledChanged(isEnabled());
    }

    public static void dispatchVolume(int volume) {
        // Volume updates reach listeners only while the flag is off; while it is on they are
        // dropped.
        if (!isEnabled()) {
            notifyVolumeChanged(volume);
        }
    }

    public static void addListener(MuteListener listener) {
        if (listeners == null) {
            return;
        }

        // Null and duplicate listeners (by equals) are ignored, so each listener gets each event
        // once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(MuteListener listener) {
        if (listeners != null && listener != null) {
            listeners.remove(listener);
        }
    }

    private static void notifyVolumeChanged(int volume) {
        // The live list is iterated, so a listener must not add or remove listeners inside a
        // callback, or the iterator throws ConcurrentModificationException.
        for (MuteListener listener : listeners) {
            listener.onVolumeChanged(volume);
        }
    }

    private static void notifyEnabledChanged(boolean value) {
        for (MuteListener listener : listeners) {
            listener.onEnabledChanged(value);
        }
    }

}
