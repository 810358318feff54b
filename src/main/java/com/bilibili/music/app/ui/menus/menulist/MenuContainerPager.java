/*
 * Maps the arguments of the menu container page between a fragment's fields, a Bundle and a
 * query-string Uri, all under one set of keys. getBundle packs this object's own fields, bind
 * copies a Bundle or a Uri into a fragment, and saveInstance and restoreInstance round-trip a
 * fragment's fields through saved state. Because saveInstance writes the very keys that bind
 * reads, restoring after saving gives back the same five values.
 */
package com.bilibili.music.app.ui.menus.menulist;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.Pager;

@Keep
public class MenuContainerPager implements Pager<MenusContainerFragment> {
    /**
     * Keys shared by every Bundle and Uri path, so a value written by one method is found by the
     * others.
     */
    public static final String
        CATE_ID = "cateId",
        ITEM_ID = "itemId",
        PAGE_TYPE = "pageType",
        PAGE_TITLE = "pageTitle",
        LAST_SORT_TAB = "lastSortTab";
    /**
     * Fields filled by the full constructor and read only by getBundle; the no-argument
     * constructor leaves them 0 or null.
     */
    public int cateId;
    public int itemId;
    @Nullable
    public String pageType;
    @Nullable
    public String pageTitle;
    @Nullable
    public MenuSortView.Tab lastSortTab;

    public MenuContainerPager(int cateId, int itemId, @Nullable String pageType, @Nullable String pageTitle, @Nullable MenuSortView.Tab lastSortTab) {
        this.cateId = cateId;
        this.itemId = itemId;
        this.pageType = pageType;
        this.pageTitle = pageTitle;
        this.lastSortTab = lastSortTab;
    }

    /**
     * restoreInstance needs only bind, so an empty instance is enough there.
     */
    public MenuContainerPager() {
    }


    public static void saveInstance(@NonNull MenusContainerFragment fragment, @NonNull Bundle outState) {
        outState.putInt(CATE_ID, fragment.cateId);
        outState.putInt(ITEM_ID, fragment.itemId);
        outState.putString(PAGE_TYPE, fragment.pageType);
        outState.putString(PAGE_TITLE, fragment.pageTitle);
        outState.putParcelable(LAST_SORT_TAB, fragment.lastSortTab);
    }

    /**
     * Bundle restore uses the same code as bundle binding, which keeps both paths reading the same
     * keys.
     */
    public static void restoreInstance(@NonNull MenusContainerFragment fragment, @NonNull Bundle savedState) {
        new MenuContainerPager().bind(fragment, savedState);
    }

    /**
     * A key missing from the Bundle gives 0 for the ints and null for the string and Parcelable
     * fields.
     */
    @Override
    public void bind(@NonNull MenusContainerFragment fragment, @NonNull Bundle bundle) {
        fragment.cateId = bundle.getInt(CATE_ID);
        fragment.itemId = bundle.getInt(ITEM_ID);
        fragment.pageType = bundle.getString(PAGE_TYPE);
        fragment.pageTitle = bundle.getString(PAGE_TITLE);
        fragment.lastSortTab = bundle.getParcelable(LAST_SORT_TAB);
    }

    /**
     * Only query parameters that are present overwrite a field, so missing ones keep their current
     * values; lastSortTab is never read from a Uri. A non-numeric cateId or itemId makes
     * Integer.valueOf throw NumberFormatException.
     */
    @Override
    public void bind(@NonNull MenusContainerFragment fragment, @NonNull Uri uri) {
        String arg = uri.getQueryParameter(CATE_ID);
        if (arg != null)
            fragment.cateId = Integer.valueOf(arg);
        arg = uri.getQueryParameter(ITEM_ID);
        if (arg != null)
            fragment.itemId = Integer.valueOf(arg);
        arg = uri.getQueryParameter(PAGE_TYPE);
        if (arg != null)
            fragment.pageType = arg;
        arg = uri.getQueryParameter(PAGE_TITLE);
        if (arg != null)
            fragment.pageTitle = arg;
    }

    @Override
    public Bundle getBundle() {
        Bundle result = new Bundle();
        result.putInt(CATE_ID, cateId);
        result.putInt(ITEM_ID, itemId);
        result.putString(PAGE_TYPE, pageType);
        result.putString(PAGE_TITLE, pageTitle);
        result.putParcelable(LAST_SORT_TAB, lastSortTab);
        return result;
    }

    /**
     * Fully qualified class name of the target fragment, given as a literal string.
     */
    @Override
    public String getName() {
        return "com.bilibili.music.app.ui.menus.menulist.MenusContainerFragment";
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
