/*
 * A plain MenuGroup2 holding an optional id, a title and an ordered item list; it keeps the
 * application context rather than the one passed in.
 */
package com.bilibili.app.comm.supermenu.core;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class SimpleMenuGroup implements MenuGroup2 {

    private Context context;

    private List<MenuItem2> items = new ArrayList<>();

    @Nullable
    private String groupId;

    @Nullable
    private CharSequence title;

    public SimpleMenuGroup(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Delegates with an empty id; the title resource is resolved at construction.
     */
    public SimpleMenuGroup(Context context, @StringRes int title) {
        this(context, "", title);
    }

    public SimpleMenuGroup(Context context, @Nullable String id, @StringRes int title) {
        this.context = context.getApplicationContext();
        this.groupId = id;
        // The string resource is read now, so the title is fixed from this point and does not
        // change with later configuration changes.
        this.title = this.context.getString(title);
    }

    public SimpleMenuGroup(Context context, @Nullable String groupId, @Nullable CharSequence title) {
        this.context = context.getApplicationContext();
        this.groupId = groupId;
        this.title = title;
    }


    @Override
    public MenuGroup2 setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    @Nullable
    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public MenuGroup2 addItem(MenuItem2 item) {
        // Null items are dropped.
        if (item != null) {
            this.items.add(item);
        }
        return this;
    }

    @Override
    public MenuGroup2 setItems(List<MenuItem2> items) {
        // A null list leaves the items unchanged; otherwise the contents are replaced by a copy,
        // so the caller's list is not shared.
        if (items != null) {
            clearItems();
            this.items.addAll(items);
        }
        return this;
    }

    @Override
    public List<MenuItem2> getItems() {
        // Returns the live list, so a caller that adds to it changes this group.
        return items;
    }

    @Nullable
    @Override
    public MenuItem2 findItem(String id) {
        MenuItem2 item = null;
        for (MenuItem2 i : items) {
            // The first item with an equal id wins; TextUtils.equals treats two nulls as equal, so
            // findItem(null) returns the first item without an id.
            if (TextUtils.equals(id, i.getId())) {
                item = i;
                break;
            }
        }
        return item;
    }

    public void clearItems() {
        items.clear();
    }
}
