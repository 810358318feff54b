/*
 * Registers and unregisters touch-exploration state callbacks on an AccessibilityManager through a
 * small app-level listener interface. Both static methods wrap the caller's listener in a private
 * adapter that forwards each state change to onStateChanged. Because the adapter's equality and
 * hash code come from the wrapped listener, a fresh wrapper built for removal equals the one built
 * when the same listener was added. Below API 19, or with a null listener, the manager is not
 * touched and false is returned.
 */
package app.player;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.accessibility.AccessibilityManager;

public final class AccessibilityUtils {

    public static boolean addTouchExplorationListener(AccessibilityManager manager, final TouchExplorationListener listener) {
        // Both conditions must hold before the manager is called; otherwise the method returns
        // false and registers nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && listener != null) {
            return manager.addTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(listener));
        }
        return false;
    }

    public static boolean removeTouchExplorationListener(AccessibilityManager manager, final TouchExplorationListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && listener != null) {
            // A new wrapper is built here rather than a stored one, so removal depends on the
            // equals and hashCode overrides below.
            return manager.removeTouchExplorationStateChangeListener(new TouchExplorationListenerWrapper(listener));
        }
        return false;
    }

    public interface TouchExplorationListener {
        void onStateChanged(boolean enabled);
    }

    /**
     * The wrapper is only constructed behind the KITKAT (API 19) check in both methods, which
     * matches this annotation.
     */
    @RequiresApi(19)
    private static class TouchExplorationListenerWrapper implements AccessibilityManager.TouchExplorationStateChangeListener {
        final TouchExplorationListener delegate;

        /**
         * Hash code and equality both defer to the delegate, so two wrappers around the same
         * listener are interchangeable.
         */
        public int hashCode() {
            return this.delegate.hashCode();
        }

        TouchExplorationListenerWrapper(@NonNull TouchExplorationListener delegate) {
            this.delegate = delegate;
        }

        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o != null && this.getClass() == o.getClass()) {
                TouchExplorationListenerWrapper wrapper = (TouchExplorationListenerWrapper) o;
                return this.delegate.equals(wrapper.delegate);
            } else {
                return false;
            }
        }

        public void onTouchExplorationStateChanged(boolean enabled) {
            this.delegate.onStateChanged(enabled);
        }
    }
}
