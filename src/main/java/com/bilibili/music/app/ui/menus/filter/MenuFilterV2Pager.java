/*
 * Routing descriptor for MenuFilterFragmentV2 that maps reqType to the fragment's sourceType and
 * lastSortTab to its selectedTab. It mirrors the save, restore and bind pattern of the other
 * pagers, with matching keys. A URI can supply only reqType.
 */
package com.bilibili.music.app.ui.menus.filter;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.Pager;

import com.bilibili.music.app.ui.menus.menulist.MenuSortView;

@Keep
public class MenuFilterV2Pager implements Pager<MenuFilterFragmentV2> {
    public static final String REQ_TYPE = "reqType";
    public static final String LAST_SORT_TAB = "lastSortTab";
    public String reqType;
    @Nullable
    public MenuSortView.Tab lastSortTab;

    public MenuFilterV2Pager() {
    }

    public MenuFilterV2Pager(String reqType, @Nullable MenuSortView.Tab lastSortTab) {
        this.reqType = reqType;
        this.lastSortTab = lastSortTab;
    }

    public static void saveInstance(@NonNull MenuFilterFragmentV2 menuFilterFragmentV2, @NonNull Bundle bundle) {
        bundle.putString(REQ_TYPE, menuFilterFragmentV2.sourceType);
        bundle.putParcelable(LAST_SORT_TAB, menuFilterFragmentV2.selectedTab);
    }

    public static void restoreInstance(@NonNull MenuFilterFragmentV2 menuFilterFragmentV2, @NonNull Bundle bundle) {
        new MenuFilterV2Pager().bind(menuFilterFragmentV2, bundle);
    }

    @Override
    public void bind(@NonNull MenuFilterFragmentV2 menuFilterFragmentV2, @NonNull Bundle bundle) {
        // Missing keys restore as null for both fields.
        menuFilterFragmentV2.sourceType = bundle.getString(REQ_TYPE);
        menuFilterFragmentV2.selectedTab = bundle.getParcelable(LAST_SORT_TAB);
    }

    @Override
    public void bind(@NonNull MenuFilterFragmentV2 menuFilterFragmentV2, @NonNull Uri uri) {
        // A missing parameter keeps the current sourceType, and selectedTab is never taken from a
        // URI.
        String param = uri.getQueryParameter(REQ_TYPE);
        if (param != null) {
            menuFilterFragmentV2.sourceType = param;
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(REQ_TYPE, reqType);
        // lastSortTab may be null, and putParcelable stores that null as is.
        bundle.putParcelable(LAST_SORT_TAB, lastSortTab);
        return bundle;
    }

    @Override
    public String getName() {
        return MenuFilterFragmentV2.class.getName();
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
