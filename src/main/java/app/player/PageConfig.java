/*
 * Page settings: whether it has a menu, an optional menu handler, and a required ActivityHook.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface PageConfig {

    boolean hasMenu();

    @Nullable
    MenuItemHandler getMenuHandler();

    @NonNull
    ActivityHook getPageHandler();
}
