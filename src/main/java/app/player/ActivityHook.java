/*
 * Lets an Activity be bound to a hook that also reports whether it is enabled.
 */
package app.player;

import android.app.Activity;

public interface ActivityHook {
    void bindActivity(Activity activity);
    boolean isEnabled();
}
