package app.player;

import android.support.annotation.RestrictTo;
import android.view.SubMenu;

/**
 * SubMenu plus LiveOptionsMenu, for use inside the same library group only.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CompatSubMenu extends SubMenu, LiveOptionsMenu {}
