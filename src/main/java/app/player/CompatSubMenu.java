package app.player;

import android.support.annotation.RestrictTo;
import android.support.v4.internal.view.SupportMenu;
import android.view.SubMenu;

/**
 * SubMenu plus SupportMenu, for use inside the same library group only.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface CompatSubMenu extends SubMenu, SupportMenu {}
