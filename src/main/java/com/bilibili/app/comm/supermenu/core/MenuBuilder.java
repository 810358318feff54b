/*
 * Collects menu items through chained addItem calls and hands them out through getGroups as at
 * most one group; an empty builder yields an empty list. Each getGroups call builds a new
 * SimpleMenuGroup whose setItems copies the current items, so items added later do not reach
 * groups returned earlier.
 */
package com.bilibili.app.comm.supermenu.core;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder implements MenuGroupProvider {

    private Context context;

    private List<MenuItem2> items = new ArrayList<>();

    @Nullable
    private String groupId;

    @Nullable
    private CharSequence groupTitle;

    public MenuBuilder(Context context) {
        this.context = context;
    }

    public MenuBuilder addItem(String id, @DrawableRes int drawable, @StringRes int title) {
        items.add(new ShareMenuItem(context, id, drawable, title));
        return this;
    }

    public MenuBuilder addItem(String id, @DrawableRes int drawable, CharSequence text) {
        items.add(new ShareMenuItem(context, id, drawable, text));
        return this;
    }

    /**
     * Null items are dropped, so the builder never holds a null entry.
     */
    public MenuBuilder addItem(MenuItem2 item) {
        if (item != null) {
            items.add(item);
        }
        return this;
    }

    @Override
    public List<MenuGroup2> getGroups() {
        List<MenuGroup2> groups = new ArrayList<>();
        if (!items.isEmpty()) {
            MenuGroup2 group = new SimpleMenuGroup(context, groupId, groupTitle);
            group.setItems(items);
            groups.add(group);
        }
        return groups;
    }
}
