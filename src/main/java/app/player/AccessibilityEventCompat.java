/*
 * Wraps the content-change-type accessors of AccessibilityEvent so callers can use them on any API
 * level; before KitKat the setter does nothing and the getter reports 0.
 */
package app.player;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public final class AccessibilityEventCompat {

    public static void setContentChangeTypes(AccessibilityEvent event,
                                             int changeTypes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            event.setContentChangeTypes(changeTypes);
        }
    }

    public static int getContentChangeTypes(AccessibilityEvent event) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return event.getContentChangeTypes();
        }
        return 0;
    }
}
