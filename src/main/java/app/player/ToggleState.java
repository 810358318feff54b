/*
 * Holds one shared pair of flags, enabled and active, that callers set and read; reset clears both
 * to false.
 */
package app.player;

import android.support.annotation.UiThread;

public class ToggleState {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ToggleState INSTANCE = new ToggleState();

    private boolean enabled;
    private boolean active;

    private ToggleState() {

    }

    /**
     * Marked for UI-thread use; the flags themselves have no synchronization.
     */
    @UiThread
    public static ToggleState getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isActive() {
        return this.active;
    }

    public void reset() {
        this.active = false;
        this.enabled = false;
    }
}
