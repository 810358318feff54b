/*
 * Contract for one toolbar menu entry: it adds itself in onCreateMenu, reacts in onPrepareMenu,
 * and reports whether it handled a selected item.
 */
package com.bilibili.lib.homepage.startdust.menu;

import android.support.annotation.IdRes;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface MenuItemHandler {
    @IdRes
    int getItemId();

    void onPrepareMenu(Menu menu);

    void onCreateMenu(Menu menu, MenuInflater menuInflater);

    boolean onMenuItemSelected(MenuItem item);
}
