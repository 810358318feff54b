/*
 * No-op MenuItemHandler: creating and preparing do nothing, selection is never handled, and the
 * item id is 0, so subclasses override only what they need.
 */
package com.bilibili.lib.homepage.startdust.menu;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public class BaseMenuItem implements MenuItemHandler {

    @Override
    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    public boolean onMenuItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onPrepareMenu(Menu menu) {

    }

    @Override
    public int getItemId() {
        return 0;
    }
}
