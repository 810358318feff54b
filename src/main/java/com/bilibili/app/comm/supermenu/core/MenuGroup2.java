/*
 * Defines a titled, ordered list of menu items whose setters return the group for chaining, with
 * lookup by item id.
 */
package com.bilibili.app.comm.supermenu.core;

import android.support.annotation.Nullable;

import java.util.List;

public interface MenuGroup2 {

    MenuGroup2 setTitle(CharSequence title);

    @Nullable
    CharSequence getTitle();

    MenuGroup2 addItem(MenuItem2 item);

    MenuGroup2 setItems(List<MenuItem2> items);

    List<MenuItem2> getItems();

    @Nullable
    MenuItem2 findItem(String id);
}
