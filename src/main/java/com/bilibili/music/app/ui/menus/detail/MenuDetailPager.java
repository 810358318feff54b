/*
 * Carries the menu detail fragment's arguments: a menu id, a folder id and a source string.
 * getBundle packs the pager's fields under the key constants, and bind(Bundle) copies them onto
 * the fragment, where the folder id lands in collectionId. saveInstance writes the fragment's
 * fields back under the same keys, so restoreInstance after saveInstance returns the saved values.
 * bind(Uri) takes the same keys as query parameters.
 */
package com.bilibili.music.app.ui.menus.detail;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import app.player.Pager;

@Keep
public class MenuDetailPager implements Pager<MenuDetailFragment> {
    public static final String MENU_ID = "menuId";
    public static final String FOLDER_ID = "folderId";
    public static final String FROM = "from";

    public long menuId;
    /**
     * Stored under FOLDER_ID and read back into the fragment's collectionId field.
     */
    public long folderId;
    public String from;

    public MenuDetailPager(long menuId, long folderId, String from) {
        this.menuId = menuId;
        this.folderId = folderId;
        this.from = from;
    }

    public MenuDetailPager() {

    }

    public static void saveInstance(@NonNull MenuDetailFragment fragment, @NonNull Bundle outState) {
        outState.putLong(MENU_ID, fragment.menuId);
        outState.putLong(FOLDER_ID, fragment.collectionId);
        outState.putString(FROM, fragment.from);
    }

    public static void restoreInstance(@NonNull MenuDetailFragment fragment, @NonNull Bundle savedInstanceState) {
        new MenuDetailPager().bind(fragment, savedInstanceState);
    }

    @Override
    public void bind(@NonNull MenuDetailFragment fragment, @NonNull Bundle outState) {
        // Bundle.getLong gives 0 for an absent key, so a missing id overwrites the fragment's
        // value with 0.
        fragment.menuId = (outState.getLong(MENU_ID));
        fragment.collectionId = (outState.getLong(FOLDER_ID));
        fragment.from = (outState.getString(FROM));
    }

    @Override
    public void bind(@NonNull MenuDetailFragment fragment, @NonNull Uri uri) {
        // Long.valueOf parses the query text: "42" gives 42, while non-numeric text such as "x"
        // throws NumberFormatException out of bind. An absent parameter leaves the field
        // unchanged.
        String menuId = uri.getQueryParameter(MENU_ID);
        if (menuId != null){
            fragment.menuId = Long.valueOf(menuId);
        }

        // The query name is FOLDER_ID's "folderId", even though the field it sets is collectionId.
        String collectionId = uri.getQueryParameter(FOLDER_ID);
        if (collectionId != null){
            fragment.collectionId = Long.valueOf(collectionId);
        }

        String from = uri.getQueryParameter(FROM);
        if (from != null){
            fragment.from = from;
        }
    }

    @Override
    public Bundle getBundle() {
        Bundle args = new Bundle();
        args.putLong(MENU_ID, menuId);
        args.putLong(FOLDER_ID, folderId);
        args.putString(FROM, from);
        return args;
    }

    @Override
    public String getName() {
        return "com.bilibili.music.app.ui.menus.detail.MenuDetailFragment";
    }

    @Override
    public boolean needLogin() {
        return false;
    }
}
