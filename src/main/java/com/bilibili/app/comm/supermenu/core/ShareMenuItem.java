/*
 * A menu item for one share channel or custom action, with a string id, a title and an icon that
 * is loaded lazily. Its visibility is the enabled flag. setIcon and setEnabled notify the single
 * registered change listener, so a row showing the item can refilter and redraw.
 */
package com.bilibili.app.comm.supermenu.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import app.player.ColorStateListCompat;

/**
 * 分享 Share 菜单按钮
 */
public final class ShareMenuItem implements MenuItem2 {

    /**
     * Also serves as visibility, since isVisible returns it.
     */
    private boolean enabled = true;

    @DrawableRes
    private int iconRes = 0;
    @Nullable
    private Drawable icon;
    @Nullable
    private CharSequence title;

    private Context context;

    @Nullable
    private String key;

    private MenuItemChangeListener listener;


    public ShareMenuItem(Context context) {
        // Only the application context is kept, so the item holds no reference to an activity that
        // is passed in.
        this.context = context.getApplicationContext();
    }

    public ShareMenuItem(Context context, @Nullable String key, @DrawableRes int iconRes, @StringRes int titleRes) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.iconRes = iconRes;
        // The title string is resolved once, here at construction.
        this.title = this.context.getString(titleRes);
    }

    public ShareMenuItem(Context context, @Nullable String key, @DrawableRes int iconRes, @Nullable CharSequence title) {
        this.context = context.getApplicationContext();
        this.key = key;
        this.iconRes = iconRes;
        this.title = title;
    }

    @Override
    public String getId() {
        return key;
    }

    @Override
    @Nullable
    public CharSequence getTitle() {
        return title;
    }

    public MenuItem2 setIcon(Drawable icon) {
        this.icon = icon;
        notifyChanged();
        return this;
    }

    /**
     * Loads iconRes on the first call and caches the result. An icon given to setIcon takes
     * priority, and with iconRes 0 and no icon set the result is null.
     */
    @Override
    @Nullable
    public Drawable getIcon() {
        if (icon == null && iconRes != 0) {
            icon = ColorStateListCompat.getDrawable(context, iconRes);
        }
        return icon;
    }

    /**
     * Notifies even when the value does not change.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        notifyChanged();
    }

    @Override
    public boolean isVisible() {
        return enabled;
    }

    /**
     * Only one listener is kept; a new one replaces the old.
     */
    @Override
    public void setChangeListener(MenuItemChangeListener listener) {
        this.listener = listener;
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onItemChanged(this);
        }
    }

}
