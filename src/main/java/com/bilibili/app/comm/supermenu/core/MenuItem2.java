/*
 * Defines a menu item with optional id, title and icon, a visibility flag that group views filter
 * on, and a listener for item changes.
 */
package com.bilibili.app.comm.supermenu.core;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public interface MenuItem2 {

    @Nullable
    String getId();

    @Nullable
    CharSequence getTitle();

    @Nullable
    Drawable getIcon();

    void setChangeListener(MenuItemChangeListener changeListener);

    boolean isVisible();

    void setEnabled(boolean enabled);

    interface MenuItemChangeListener {
        void onItemChanged(MenuItem2 item);
    }
}
