/*
 * Carries a menu id between the router and MenuDescFragment under the key "menuId": getBundle
 * writes it, the Bundle bind and restoreInstance copy it into the fragment's menuId field, and
 * saveInstance copies it back out. The Uri bind reads the same key from a query parameter instead.
 * The fragment has to receive the id through one of these before its view is created.
 */
package com.bilibili.music.app.ui.menus.info;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

@Keep
public class MenuDescPager implements Pager<MenuDescFragment> {
    public long menuId;

    public static final String MENU_ID = "menuId";

    public MenuDescPager(long menuId) {
        this.menuId = menuId;
    }

    public MenuDescPager() {
    }

    public static void saveInstance(@NonNull MenuDescFragment pagerFragment, @NonNull Bundle byteArrayOutputStream) {
        byteArrayOutputStream.putLong(MENU_ID, pagerFragment.menuId);
    }

    public static void restoreInstance(@NonNull MenuDescFragment pagerFragment, @NonNull Bundle byteArrayOutputStream) {
        new MenuDescPager().bind(pagerFragment, byteArrayOutputStream);
    }

    @Override
    public void bind(@NonNull MenuDescFragment pagerFragment, @NonNull Bundle byteArrayOutputStream) {
        pagerFragment.menuId = byteArrayOutputStream.getLong(MENU_ID);
    }

    @Override
    public void bind(@NonNull MenuDescFragment pagerFragment, @NonNull Uri uri) {
        String id = uri.getQueryParameter(MENU_ID);
        // A missing parameter leaves the fragment's menuId as it was; a non-numeric one makes
        // Long.valueOf throw NumberFormatException.
        if (id != null) {
            pagerFragment.menuId = Long.valueOf(id);
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong(MENU_ID, menuId);
        return bundle;
    }

    @Override
    public String getName() {
        return MenuDescFragment.class.getName();
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
